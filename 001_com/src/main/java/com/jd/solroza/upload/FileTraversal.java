/*
 * Parcelable record of a folder path, a display name and a list of file paths. writeToParcel and
 * createFromParcel must read and write the fields in the same order.
 */
package com.jd.solroza.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个本地媒体文件夹：路径、显示名与其中的文件
 */
public class FileTraversal implements Parcelable {

	public String folderPath;
	public String showName;
	public List<String> filecontent = new ArrayList<String>();

	public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.folderPath = source.readString();
			ft.showName = source.readString();
			// Fills the list created by the field initializer instead of replacing it.
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(folderPath);
		dest.writeString(showName);
		dest.writeStringList(filecontent);
	}
}
