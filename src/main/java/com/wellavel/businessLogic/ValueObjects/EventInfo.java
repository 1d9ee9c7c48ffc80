/*
 * Groups pictures into an event running from StartDate to EndDate and derives the event's location
 * from the pictures' coordinates. The average methods skip any coordinate that is exactly 0.0.
 * With rounding on, they snap the average to a whole degree. The validity and comparison methods
 * all work on these rounded averages, so two events match when they fall in the same whole-degree
 * cell.
 */
package com.wellavel.businessLogic.ValueObjects;

import java.util.ArrayList;
import java.util.Date;

public class EventInfo
{
	public String      Name;
	/**
	 * Both dates start at the epoch, so durationMS returns 0 until they are set.
	 */
	public Date        StartDate  = new Date(0);
	public Date        EndDate    = new Date(0);

	public ArrayList<PictureInfo> Pictures = new ArrayList<>();

	public boolean isInLatLong(double myLat, double myLong)
	{
		// Compares the rounded averages by exact equality, so myLat and myLong only match when
		// they are whole-degree values.
		return this.hasValidLatLong() && this.averageLatitude(true) == myLat && this.averageLongitute(true) == myLong;
	}

	public boolean hasValidLatLong()
	{
		// An average that rounds to 0, such as 0.4, counts as no location here.
		return (this.averageLatitude(true) != 0 && this.averageLongitute(true) != 0);
	}

	public double averageLatitude(boolean round)
	{
		double sum   = 0;
		double count = 0;

		double ret = 0.0;
		if (Pictures.size() != 0)
		{
			// Iterates through the list, skipping pictures without a latitude
			for (PictureInfo picture : Pictures)
			{
				// A latitude of exactly 0.0 is treated as missing and leaves both sum and count
				// unchanged.
				if (picture.TakenLatitude != 0.0)
				{
					sum += picture.TakenLatitude;
					count += 1;
				}
			}

			// Calculates the value
			if (count != 0)
			{
				// Example: latitudes 47.2, 47.6 and 0.0 give sum 94.8 and count 2, so the average
				// is 47.4, or 47.0 when rounded; with no usable picture the result stays 0.0.
				ret = (round) ? Math.round(sum / count) : (sum / count);
			}
		}
		return ret;
	}

	public double averageLongitute(boolean round)
	{
		double sum = 0;
		double count = 0;

		double ret = 0.0;
		if (Pictures.size() != 0)
		{
			// Iterates through the list, skipping pictures without a longitude
			for (PictureInfo picture : Pictures)
			{
				if (picture.TakenLongitude != 0.0)
				{
					sum += picture.TakenLongitude;
					count += 1;
				}
			}

			// Calculates the value
			if (count != 0) ret = (round) ? Math.round(sum / count) : (sum / count);
		}
		return ret;
	}

	/**
	 * True only when all four rounded averages are non-zero and both pairs are equal; for example,
	 * averages 47.4 and 46.6 both round to 47.
	 */
	public boolean sameLatLong(EventInfo otherEvent)
	{
		return (this.averageLatitude(true) != 0 && otherEvent.averageLatitude(true) != 0 &&
				this.averageLongitute(true) != 0 && otherEvent.averageLongitute(true) != 0 &&
				(this.averageLatitude(true) == otherEvent.averageLatitude(true) &&
				 this.averageLongitute(true) == otherEvent.averageLongitute(true)));
	}

	public long durationMS()
	{
		return(this.EndDate.getTime() - this.StartDate.getTime());
	}
}
