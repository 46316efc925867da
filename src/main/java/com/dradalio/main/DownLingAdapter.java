/*
 * Builds one list row per download task from DownLing's parallel arrays: apkFiles holds the names
 * and statuses holds the status text. Each call to getView creates fresh views and does not reuse
 * convertView. The background alternates by row parity, and rows at the ends of the list get
 * rounded corners. The row whose name equals DownloadManager.baseName plus ".apk" is marked as
 * DownLing's selectedIndex and gets a live status updater. Its icon follows the static
 * DownloadManager.downloading flag.
 */
package com.dradalio.main;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class DownLingAdapter extends BaseAdapter {
	private DownLing downLing;

	DownLingAdapter(DownLing downLing) {
		this.downLing = downLing;
	}

	@Override
	public int getCount() {
		return downLing.count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rl = new RelativeLayout(this.downLing.self);
		// A lone row uses roundCorners so all its edges are shaped. Otherwise only the first and
		// last rows get top or bottom corners.
		if (this.downLing.count == 1) {
			rl.setBackgroundDrawable(DrawableFactory.createBackground(Theme.rowColor,
					0, Color.BLACK, this.downLing.roundCorners));
		} else {
			// For non-negative positions this is position % 2, so odd rows get the fixed color and
			// even rows get Theme.rowColor. With count 3, row 0 gets top corners, row 1 is a plain
			// fill and row 2 gets bottom corners. With count 2, row 1 is odd and last, so it gets
			// the fixed color with bottom corners.
			if (((position + 2) % 2) != 0) {
				if (position == (this.downLing.count - 1)) {
					rl.setBackgroundDrawable(DrawableFactory.createBackground(
							0xFFC3D5E6, 0.0F, Color.BLACK,
							this.downLing.bottomCorners));
				} else
					rl.setBackgroundColor(0xFFC3D5E6);
			} else if (position == 0)
				rl.setBackgroundDrawable(DrawableFactory.createBackground(
						Theme.rowColor, 0.0f, Color.BLACK, this.downLing.topCorners));
			else if (position == (this.downLing.count - 1))
				rl.setBackgroundDrawable(DrawableFactory.createBackground(
						Theme.rowColor, 0.0f, Color.BLACK, this.downLing.bottomCorners));
			else {
				rl.setBackgroundColor(Theme.rowColor);
			}
		}

		// The whole row, not its inner views, receives the touch handling for this position.
		downLing.attachTouchListener(rl, position);

		LinearLayout itemRow = new LinearLayout(this.downLing.self);
		itemRow.setOrientation(LinearLayout.HORIZONTAL);
		itemRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		ImageView image = new ImageView(this.downLing.self);
		// The pause icon is the default. It stays when the name or status is null; otherwise the
		// branches below may replace it.
		image.setImageBitmap(this.downLing.pauseIcon.getBitmap());
		// These are raw pixel sizes, not density-scaled units.
		LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(65, 65);
		image.setLayoutParams(llP);
		image.setPadding(10, 10, 10, 10);
		itemRow.addView(image);

		LinearLayout leftLinear = new LinearLayout(this.downLing.self);
		leftLinear.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this.downLing.self);
		title.setTextSize(12);
		title.setTextColor(Theme.subTextColor);
		// Numbering starts at 1, so position 0 is shown as task 1.
		String index = (position + 1) + "";
		title.setText("任务" + index);
		title.setPadding(0, 5, 0, 0);
		leftLinear.addView(title);

		TextView textView = new TextView(this.downLing.self);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);

		textView.setPadding(0, 0, 10, 0);
		// Both apkFiles and statuses must have at least count entries, or this indexing throws.
		String text = this.downLing.apkFiles[position];
		textView.setText(text);
		textView.setLines(2);
		leftLinear.addView(textView);

		TextView statusView = new TextView(this.downLing.self);
		statusView.setTextSize(13);
		statusView.setTextColor(Theme.subTextColor);
		statusView.setText(this.downLing.statuses[position]);
		statusView.setPadding(0, 0, 0, 5);
		leftLinear.addView(statusView);
		if (this.downLing.apkFiles[position] != null) {
			// Each drawn row that matches overwrites selectedIndex, so the last matching row
			// rendered wins.
			if (this.downLing.apkFiles[position].equals(DownloadManager.baseName + ".apk")) {
				this.downLing.selectedIndex = position;
				
				// The status view is handed to DownLing so it can keep changing this row's text
				// after the row is built.
				this.downLing.startTextUpdater(statusView);

				// While a download is running the play icon shows. Otherwise a status equal to the
				// completed text shows the finish icon, and any other non-null status shows pause.
				boolean isPlay = DownloadManager.downloading;
				if (isPlay)
					image.setImageBitmap(this.downLing.playIcon.getBitmap());
				else {
					if (this.downLing.statuses[position] != null)
						if (this.downLing.statuses[position].equals("已完成"))
							image.setImageBitmap(this.downLing.finishIcon.getBitmap());
						else
							image.setImageBitmap(this.downLing.pauseIcon.getBitmap());
				}
				statusView.setTextColor(Theme.highlightColor);
			} else {
				// Rows that are not current keep the plain sub-text color. Only their icon depends
				// on their stored status.
				statusView.setTextColor(Theme.subTextColor);
				if (this.downLing.statuses[position] != null)
					if (this.downLing.statuses[position].equals("已完成"))
						image.setImageBitmap(this.downLing.finishIcon.getBitmap());
					else
						image.setImageBitmap(this.downLing.pauseIcon.getBitmap());
			}
		}
		itemRow.addView(leftLinear);
		rl.addView(itemRow);

		// This container holds no children here. It fills the row via fullLayout and aligns
		// anything placed in it to the right.
		RelativeLayout container = new RelativeLayout(this.downLing.self);
		container.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		container.setLayoutParams(this.downLing.fullLayout);
		rl.addView(container);
		return rl;
	}
}
