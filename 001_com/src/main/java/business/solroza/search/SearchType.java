/*
 * Turns a chosen item type into a WHERE condition on FILE_NAME for file queries. The context is
 * needed only for the DOCUMENT, VIDEO and PICTURE cases, which read extension lists from
 * string-array resources.
 */
package business.solroza.search;

import android.content.Context;

import business.solroza.R;

public class SearchType {
	public enum TypeEnum {
		ALL, FOLDER, DOCUMENT, PICTURE, VIDEO
	};

	private Context context;
	
	/**
	 * Stays ALL until setTypeEnum is called.
	 */
	private TypeEnum typeEnum = TypeEnum.ALL;

	public SearchType(Context context) {
		super();
		this.context = context;
	}

	public TypeEnum getTypeEnum() {
		return typeEnum;
	}

	public void setTypeEnum(TypeEnum typeEnum) {
		this.typeEnum = typeEnum;
	}

	public String toFileTypeString() {
		StringBuilder fileType = new StringBuilder();
		switch (typeEnum) {
		case ALL:
			// True for every row whose FILE_NAME is not null, so only null names are left out.
			fileType.append("FILE_NAME=FILE_NAME");
			break;
		case FOLDER:
			// Always true, so files are not narrowed by type.
			fileType.append("1 = 1");
			break;
		case DOCUMENT:
			String[] types = context.getResources().getStringArray(
					R.array.backupStatisticTypeDocumnet);

			// Each entry becomes a suffix match: entries a and b give (FILE_NAME LIKE '%a' OR
			// FILE_NAME LIKE '%b').
			fileType.append("(FILE_NAME LIKE ");

			for (int i = 0; i < types.length; i++) {
				if (i < types.length - 1) {
					fileType.append("'%" + types[i]
							+ "' OR FILE_NAME LIKE ");
				} else {
					fileType.append("'%" + types[i] + "')");
				}
			}
			break;
		case VIDEO:
			String[] videoTypes = context.getResources().getStringArray(
					R.array.backupStatisticTypeVideos);

			fileType.append("(FILE_NAME LIKE ");

			for (int i = 0; i < videoTypes.length; i++) {
				if (i < videoTypes.length - 1) {
					fileType.append("'%" + videoTypes[i]
							+ "' OR FILE_NAME LIKE ");
				} else {
					fileType.append("'%" + videoTypes[i] + "')");
				}
			}
			break;
		case PICTURE:
			String[] pictureTypes = context.getResources().getStringArray(
					R.array.backupStatisticTypePhotos);

			fileType.append("(FILE_NAME LIKE ");

			for (int i = 0; i < pictureTypes.length; i++) {
				if (i < pictureTypes.length - 1) {
					fileType.append("'%" + pictureTypes[i]
							+ "' OR FILE_NAME LIKE ");
				} else {
					fileType.append("'%" + pictureTypes[i] + "')");
				}
			}
			break;
		}
		return fileType.toString();
	}
}
