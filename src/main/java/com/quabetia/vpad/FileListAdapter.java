/*
 * Shows a list of FileInfo records as rows with name, version, description and a percentage bar,
 * and passes each row's start-button click to downImpl together with the row position.
 * updateProgress writes a new value into the stored FileInfo and calls notifyDataSetChanged, so
 * the list calls getView again and redraws the row. The list is kept by reference, so its entries
 * must stay in the caller's order for positions to match.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class FileListAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<FileInfo> mFileList = null;
	/**
	 * Overwritten on every getView call, so it only ever holds the holder of the last row built;
	 * each row keeps its own holder through setTag.
	 */
	private ViewHolder holder = null;
	private DownImpl downImpl;

	public FileListAdapter(Context mContext, List<FileInfo> mFileList,
			DownImpl downImpl) {
		this.mContext = mContext;
		this.mFileList = mFileList;
		this.downImpl = downImpl;
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FileInfo mFileInfo = mFileList.get(position);
		// convertView is not reused, so every call inflates and binds a fresh row view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem, null);
		holder = new ViewHolder();
		holder.tvFile = (TextView)view.findViewById(R.id.tvProgress);
		holder.btStart = (Button)view.findViewById(R.id.btStart);
		holder.pbFile = (ProgressBar)view.findViewById(R.id.pbprogress);
		holder.depict 	= (TextView)view.findViewById(R.id.depict);
		holder.textName = (TextView)view.findViewById(R.id.FileName);
	    holder.version = (TextView)view.findViewById(R.id.version);	
		// With a maximum of 100 the stored progress is shown directly as a percentage; a progress
		// of 42 fills 42 of 100 and shows "42%".
		holder.pbFile.setMax(100);
		holder.textName.setText(mFileInfo.getDownName());
		holder.version.setText(mFileInfo.getVersion());
		holder.depict.setText(mFileInfo.getDepict());
		view.setTag(holder);

		holder.btStart.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// position is final so the listener reports the row it was bound to, not a later
				// one.
				downImpl.onItemDo(v, position);
			}
		});
		// Only exactly 100 hides the start button; any other value, including one above 100,
		// leaves it visible.
		if (mFileInfo.getProgress()!=100)
		{
			holder.pbFile.setProgress(mFileInfo.getProgress());
			holder.tvFile.setText(mFileInfo.getProgress()+"%");
		}
		else {
			holder.btStart.setVisibility(View.GONE);
			holder.pbFile.setProgress(mFileInfo.getProgress());
			holder.tvFile.setText(mFileInfo.getProgress()+"%");
		}
		return view;
	}

	/**
	 * position must be inside the list, or get throws IndexOutOfBoundsException before anything is
	 * changed.
	 */
	public void updateProgress(int position, int progress) {
		FileInfo file = mFileList.get(position);
		file.setProgress(progress);
		notifyDataSetChanged();
	}

	static class ViewHolder
	{
		TextView tvFile;
		Button btStart;
		ProgressBar pbFile;
		TextView textName = null;
		TextView version = null;
		TextView depict = null;

	}
}
