/*
 * Package-private holder of one book item's views, used so a recycled row can skip findViewById;
 * each adapter's inner ViewHolder shadows it within that adapter.
 */
package com.telsario.huanreader.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder
{
	ImageView ivCover;
	ImageView ivCoverbg;
	ImageView ivNew;
	TextView tvName;
	TextView progress;
	ImageView ivCoverEdit;
	ImageView ivCheck;
	RelativeLayout rlBookItem;
}
