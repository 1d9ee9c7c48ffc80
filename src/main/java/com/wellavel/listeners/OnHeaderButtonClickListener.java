/*
 * Single-method callback interface that receives the text of the clicked button.
 */
package com.wellavel.listeners;

public interface OnHeaderButtonClickListener
{
	void onHeaderButtonClicked(String clickedText);
}
