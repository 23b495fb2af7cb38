/*
 * Search screen built on the shared list activity base. onCreate runs its steps in a set order: it
 * sets the theme, calls the base onCreate, then sets up the action bar, layout and handler. After
 * that it reads the folder to search from the intent and seeds a SearchActivityState from it. That
 * state starts with searchAll true, full-text matching off, type ALL, no date or size limit, the
 * folder's sharing values and the inherited sort.
 */
package business.solroza.search;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.B2_0_ListActivity;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;

import java.io.Serializable;
import java.util.List;

public class SearchActivity extends B2_0_ListActivity {
	private static final String TAG = "SearchActivity";
	private EditText searchEdit;
	private RelativeLayout searchLayout;
	private LinearLayout searchSpinnerLayout;
	private TextView spinnerCurrentTv;
	private TextView spinnerItemTv;
	private PopupWindow spinnerDrop;
	private LinearLayout typeSortLayout;
	private PopupWindow spinnerTypeDrop;
	private PopupWindow spinnerSortDrop;
	private CheckBox typeCb; // 文件类型查找框
	private CheckBox sortCb;

	private FolderInfo currentFolder; // 要查询的文件夹
	private InputMethodManager imm;

	/**
	 * Null until onCreate builds it.
	 */
	private SearchActivityState searchActivityState = null;

	/**
	 * Holds the current search filters together in one object. The constructor stores the given
	 * Sort reference rather than a copy, so later setType calls on that object show up here.
	 */
	private class SearchActivityState implements Serializable {
		private boolean searchAll = false;
		private boolean isFullTextMatch = false;
		private boolean isShared = false;
		private int share = 0;
		private SearchTypeEnum searchType = SearchTypeEnum.ALL;
		private DateTypeEnum dateType = DateTypeEnum.NO_LIMIT;
		private SizeTypeEnum sizeType = SizeTypeEnum.NO_LIMIT;
		private business.solroza.dmv.dao.Sort sort;

		public SearchActivityState(boolean searchAll, boolean isFullTextMatch,
				boolean isShared, int share, SearchTypeEnum searchType,
				DateTypeEnum dateType, SizeTypeEnum sizeType,
				business.solroza.dmv.dao.Sort sort) {
			super();
			this.searchAll = searchAll;
			this.isFullTextMatch = isFullTextMatch;
			this.isShared = isShared;
			this.share = share;
			this.searchType = searchType;
			this.dateType = dateType;
			this.sizeType = sizeType;
			this.sort = sort;
		}

		public SearchTypeEnum getSearchType() {
			return searchType;
		}

		public void setSearchType(SearchTypeEnum searchType) {
			this.searchType = searchType;
		}

		public DateTypeEnum getDateType() {
			return dateType;
		}

		public void setDateType(DateTypeEnum dateType) {
			this.dateType = dateType;
		}

		public boolean isFullTextMatch() {
			return isFullTextMatch;
		}

		public void setIsFullTextMatch(boolean isFullTextMatch) {
			this.isFullTextMatch = isFullTextMatch;
		}

		public boolean isShared() {
			return isShared;
		}

		public void setIsShared(boolean isShared) {
			this.isShared = isShared;
		}

		public boolean isSearchAll() {
			return searchAll;
		}

		public void setSearchAll(boolean searchAll) {
			this.searchAll = searchAll;
		}

		public int getShare() {
			return share;
		}

		public void setShare(int share) {
			this.share = share;
		}

		public SizeTypeEnum getSizeType() {
			return sizeType;
		}

		public void setSizeType(SizeTypeEnum sizeType) {
			this.sizeType = sizeType;
		}

		public business.solroza.dmv.dao.Sort getSort() {
			return sort;
		}

		public void setSort(business.solroza.dmv.dao.Sort sort) {
			this.sort = sort;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set when the base onCreate runs.
		HOLOTHEME = R.style.b2_0_style_Translucent;
		super.onCreate(savedInstanceState);
		this.initActionBar();
		setContentView(R.layout.b2_0_activity_search);
		initHandler();

		// The intent must carry a FolderInfo under this key, because its isShared and getShare
		// values are read right after.
		currentFolder = (FolderInfo) getIntent().getSerializableExtra(
				"BUNDLE_KEY_FOLDER");

		searchActivityState = new SearchActivityState(true, false,
				currentFolder.isShared(), currentFolder.getShare(),
				SearchTypeEnum.ALL, DateTypeEnum.NO_LIMIT,
				SizeTypeEnum.NO_LIMIT, sort);
		// Fetched from the shared service container using the application context rather than the
		// activity.
		dmvController = ServiceContainer.getInstance().getDMVController(
				getApplicationContext());
	}

	/**
	 * Does nothing for any clicked view.
	 */
	@Override
	protected void switchClick(View v) {
	}

	/**
	 * Ignores the folder and file lists it is given.
	 */
	@Override
	protected void fresh(List<FolderInfo> fL, List<FileInfo> fi) {
	}

}
