/*
 * Builds a list dialog from the plain files directly inside one directory, sorted by name, and
 * hands the tapped file's path to the listener. The directory is read once in onCreate, so files
 * added later appear only in a newly created dialog.
 */
package com.zalrelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of one directory by name. A tap closes the dialog and reports the file by its
 * full path (directory and name).
 */
public class MyFileManagerDialog extends Dialog {
	/**
	 * A string resource id, passed to setText(int).
	 */
	private final int mTitle;
	private final String mDirPath;
	private final MyFileManagerDialogListener mListener;

	public interface MyFileManagerDialogListener {
		void selectedFile(String filename);
	}

	public MyFileManagerDialog(Context context, int theme, int title, String dirPath, MyFileManagerDialogListener listener) {
		super(context, theme);
		mTitle = title;
		mDirPath = dirPath;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_file_manager);
		((TextView) findViewById(R.id.tv_title)).setText(mTitle);

		final List<String> names = new ArrayList<String>();
		// listFiles returns null when the path is missing or not a directory; the list then stays
		// empty and the empty view shows instead.
		File[] files = new File(mDirPath).listFiles();
		if (files != null) {
			// Only plain files are listed; subdirectories are skipped.
			for (File f : files) if (f.isFile()) names.add(f.getName());
		}
		String[] sorted = names.toArray(new String[0]);
		// String natural order is case-sensitive: names starting with an uppercase letter sort
		// before lowercase ones.
		Arrays.sort(sorted);

		ListView lv_files = (ListView) findViewById(R.id.lv_files);
		lv_files.setEmptyView(findViewById(R.id.tv_empty));
		lv_files.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, sorted));
		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses first, then rebuilds the full path from the directory and the tapped
				// name.
				dismiss();
				mListener.selectedFile(new File(mDirPath, (String) parent.getItemAtPosition(position)).getPath());
			}
		});
	}
}
