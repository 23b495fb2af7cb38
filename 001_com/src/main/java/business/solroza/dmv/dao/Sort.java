/*
 * Builds ORDER BY fragments for file and folder queries from a sort type and a direction. Only
 * setType changes that state: picking the current type again flips the direction, and picking
 * another type starts it over. The two toSort methods only read the state, so they can be called
 * repeatedly and in any order.
 */
package business.solroza.dmv.dao;

/**
 * 排序相关数据
 */
public class Sort {

	/** 枚举类 */
	public enum SortType {
		TITLE, MODIFY_TIME, SIZE, DOWNLOAD_TIME
	};

	/** 数据库asc 及desc */
	private final String ASC = " asc ";
	private final String DESC = " desc ";

	/** 是否初次点击 */
	private boolean isInitial = true;

	/** 是否正序 */
	private boolean isUp = true;

	/** 排序类型 */
	private SortType type = SortType.MODIFY_TIME;

	public SortType getType() {
		return type;
	}

	/**
	 * Example: from the default state, setType(SIZE) gives size desc. Calling setType(SIZE) again
	 * sets isUp false, which gives asc. A third call sets it true, which gives desc again.
	 */
	public void setType(SortType type) {
		if (type == this.type) {
			this.isInitial = false;
			this.isUp = !isUp;
		} else {
			this.isInitial = true;
			this.isUp = true;
		}
		this.type = type;
	}

	/**
	 * 构造方法
	 */
	public Sort() {
		super();
	}

	/**
	 * 转换成文件排序string
	 */
	public String toSortFileString() {
		StringBuilder sort = new StringBuilder();
		switch (type) {
		case TITLE:
			sort.append("upper(FILE_NAME)");
			// Titles start ascending, while every other type starts descending.
			if (isInitial) {
				sort.append(ASC);
				// 忽略大小写相同时再按原始名称排序
				sort.append(",FILE_NAME" + ASC);
			} else {
				sort.append(isUp ? ASC : DESC);
				sort.append(",FILE_NAME" + (isUp ? ASC : DESC));
			}
			break;
		case SIZE:
			// The cast makes sizes compare as integers rather than as text.
			sort.append("CAST(FILE_SIZE AS BIGINT)");
			if (isInitial) {
				sort.append(DESC);
			} else {
				sort.append(isUp ? DESC : ASC);
			}
			break;
		case MODIFY_TIME:
			sort.append("FILE_MODIFIED_TIME");
			if (isInitial) {
				sort.append(DESC);
			} else {
				sort.append(isUp ? DESC : ASC);
			}
			break;
		case DOWNLOAD_TIME:
			sort.append("D_DATES");
			if (isInitial) {
				sort.append(DESC);
			} else {
				sort.append(isUp ? DESC : ASC);
			}
			break;
		}
		return sort.toString();
	}

	/**
	 * 转换成文件夹排序string
	 */
	public String toSortFolderString() {
		StringBuilder sort = new StringBuilder();
		switch (type) {
		case TITLE:
			sort.append("upper(FOLDER_NAME)");
			if (isInitial) {
				sort.append(ASC);
				// 忽略大小写相同时再按原始名称排序
				sort.append(",FOLDER_NAME" + ASC);
			} else {
				sort.append(isUp ? ASC : DESC);
				sort.append(",FOLDER_NAME" + (isUp ? ASC : DESC));
			}
			break;
		case MODIFY_TIME:
			sort.append("FOLDER_MODIFIED_TIME");
			if (isInitial) {
				sort.append(DESC);
			} else {
				sort.append(isUp ? DESC : ASC);
			}
			break;
		case SIZE:
			// For folders, SIZE orders by file count. DOWNLOAD_TIME has no case here, so it yields
			// an empty string.
			sort.append("FOLDER_FILE_COUNT");
			if (isInitial) {
				sort.append(DESC);
			} else {
				sort.append(isUp ? DESC : ASC);
			}
			break;
		}
		return sort.toString();
	}
}
