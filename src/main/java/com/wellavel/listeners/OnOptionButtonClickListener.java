/*
 * Single-method callback interface that receives the text of the clicked option button.
 */
package com.wellavel.listeners;

public interface OnOptionButtonClickListener
{
	void onOptionButtonClicked(String clickedText);
}
