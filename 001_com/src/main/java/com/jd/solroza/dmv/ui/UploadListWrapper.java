/*
 * Prepares upload list entries for display in sections. updateWrapper gives each item a type from
 * its status and counts each group. It then appends a title entry for every non-empty group and
 * sorts by type, which puts each title before its items. The group counts stay readable through
 * the getters afterwards.
 */
package com.jd.solroza.dmv.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 用来整理上传列表中显示的数据
 * 
 *
 */
public class UploadListWrapper {

	int uploadingCount;
	int cancelItemCount;
	int errorItemCount;
	int completeItemCount;
	
	private ArrayList<UpdateAdapterItem> adapterItems = new ArrayList<UpdateAdapterItem>();
	
	public ArrayList<UpdateAdapterItem> getAdapterItems(){
		return adapterItems;
	}
	
	public void setAdapterItems(ArrayList<UpdateAdapterItem> adapterItems){
		this.adapterItems = adapterItems;
	}
	
	public UpdateAdapterItem getAdapterItemByIndex(int index){
		return adapterItems.get(index);
	}
	
	/**
	 * Order matters: counts must exist before titles are added, and titles must be in the list
	 * before sorting. Each call appends new title entries.
	 */
	public void updateWrapper(){
		updateItemTypes();
		updateSubTitles();
		Collections.sort(adapterItems, new ItemComparator());
	}
	
	
	private void updateSubTitles(){
		// Title types 1, 6 and 9 sort just before their groups: 2–5 running, 7–8 failed or
		// cancelled, 10 done.
		if(uploadingCount > 0){
			//上传中标题
			addTitleItem(1);
		}
		
		if(cancelItemCount > 0 || errorItemCount > 0){
			//取消和错误标题
			addTitleItem(6);
		}
		
		if(completeItemCount > 0){
			//已完成标题
			addTitleItem(9);
		}
	}
	
	private void addTitleItem(int itemType){
		UpdateAdapterItem updateAdapterItem = new UpdateAdapterItem();
		updateAdapterItem.setTitle(true);
		updateAdapterItem.setItemType(itemType);
		adapterItems.add(updateAdapterItem);
	}
	
	/**
	 * Within the running group the order is status 6 (type 2), 0 (3), 1 waiting (4), then 2 paused
	 * (5). Items with other statuses keep their type and are not counted.
	 */
	public void updateItemTypes(){
		uploadingCount = 0;
		errorItemCount = 0;
		cancelItemCount = 0;
		completeItemCount = 0;
		for (UpdateAdapterItem item : adapterItems) {
			//按上传状态确定item类型，类型值决定排序位置
			switch (item.getStatus()) {
			case 4:
				item.setItemType(8);
				cancelItemCount++;
				break;
			case 3:
				item.setItemType(7);
				errorItemCount++;
				break;
			case 5:
				item.setItemType(10);
				completeItemCount++;
				break;
			case 0:
				item.setItemType(3);
				uploadingCount ++;
				break;
			case 6:
				item.setItemType(2);
				uploadingCount ++;
				break;
			case 2:
				item.setItemType(5);
				uploadingCount ++;
				break;
			case 1:
				item.setItemType(4);
				uploadingCount ++;
				break;
			}
		}				
	}

	class ItemComparator implements Comparator<UpdateAdapterItem> {

		@Override
		public int compare(UpdateAdapterItem lhs, UpdateAdapterItem rhs) {
			// Sorts ascending by item type; Collections.sort is stable, so items of equal type
			// keep their list order.
			return lhs.getItemType() > rhs.getItemType()?1:(lhs.getItemType()<rhs.getItemType()?-1:0);
		}
	}
	
	public int getUploadingCount() {
		return uploadingCount;
	}

	public void setUploadingCount(int uploadingCount) {
		this.uploadingCount = uploadingCount;
	}

	public int getCompleteItemCount() {
		return completeItemCount;
	}

	public void setCompleteItemCount(int completeItemCount) {
		this.completeItemCount = completeItemCount;
	}

	public int getCancelItemCount() {
		return cancelItemCount;
	}

	public void setCancelItemCount(int cancelItemCount) {
		this.cancelItemCount = cancelItemCount;
	}

	public int getErrorItemCount() {
		return errorItemCount;
	}

	public void setErrorItemCount(int errorItemCount) {
		this.errorItemCount = errorItemCount;
	}
}
