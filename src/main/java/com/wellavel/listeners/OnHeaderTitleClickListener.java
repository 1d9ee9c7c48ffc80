/*
 * Single-method callback interface notified, with no arguments, when a title is clicked.
 */
package com.wellavel.listeners;

public interface OnHeaderTitleClickListener
{
	void onHeaderTitleClicked();
}
