/*
 * Shows one folder's files in a grid, lets the user pick some, and sends the picked paths to the
 * upload screen. The parent LocalMediaActivity supplies the file list (a FileTraversal) and the
 * chosen target folder. filelist holds the selected paths and is shared with ImgsAdapter. Item
 * clicks, select-all and deselect-all all change filelist, the item checkboxes, the upload
 * button's count and the action bar's select-all label. The upload button sends filelist to
 * UploadActivity and then closes the parent activity.
 */
package com.jd.solroza.upload;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.UploadActivity;
import com.jd.solroza.dmv.ui.UploadPathListActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectItemFragment extends Fragment
{
    /**
     * Filled in once the view exists and reused by the click handlers, so those handlers assume
     * onViewCreated has already run.
     */
    private GridView imgGridView;
    private ImgsAdapter imgsAdapter;
    private FileTraversal fileTraversal;
    private Button manage_select;
    private Button upload_bt;
    /**
     * Paths of the selected files in the order they were picked; the adapter gets this same list
     * instance.
     */
    public ArrayList<String> filelist;
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.photogrally, container, false);
    }
    
    /**
     * The steps run in a fixed order. Buttons are bound before upDataSelectFolderInfo writes to
     * manage_select. fileTraversal is read before initActionBar uses its showName for the title.
     * filelist is created before the adapter receives it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
       
        imgGridView = (GridView) view.findViewById(R.id.gridView1);
        
        initButtomBar(view);
                
        fileTraversal = getParentActivity().getData();

        initActionBar(view);

        getArguments();

        filelist = new ArrayList<String>();
        
        imgsAdapter = new ImgsAdapter(getActivity(),fileTraversal.filecontent, onItemClickClass,getType(),filelist);
            
        imgGridView.setAdapter(imgsAdapter);
        
        upDataSelectFolderInfo();
        
    }
    
    /**
     * Leaves the button label as it is when no folder is chosen; a folder with no name shows the
     * root-path string instead.
     */
    public void upDataSelectFolderInfo()
    {
        FolderInfo selectFolderInfo = getSelectFolderInfo();

        if (selectFolderInfo != null)
        {
            if(selectFolderInfo.getName() != null)
            {
                manage_select.setText(selectFolderInfo.getName());
            }
            else
            {
                manage_select.setText(R.string.b2_0_root_path_text); 
            }
        }
    }
    
    /**
     * Casts on every call, so the fragment only works when hosted by a LocalMediaActivity.
     */
    private LocalMediaActivity getParentActivity()
    {
        return (LocalMediaActivity) getActivity();
    }
    
    public FolderInfo getSelectFolderInfo()
    {
        return getParentActivity().getSelectFolderInfo();
    }
      
    public int getType()
    {
        return getParentActivity().getType();
    }
    
    /**
     * Binds the two bottom buttons. manage_select opens the folder picker, and upload_bt starts
     * the upload.
     */
    private void initButtomBar(View view)
    {
        
        manage_select = (Button) view.findViewById(R.id.manage_select);
        
        manage_select.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getActivity(), UploadPathListActivity.class);
                            
                i.putExtra("OPERATE_WHAT",  2);
                
                // Passes the current folder so the picker can start from it; the result goes to
                // the parent activity, because it is the one that calls startActivityForResult.
                i.putExtra("BUNDLE_KEY_FOLDER",  getSelectFolderInfo());
                
                getParentActivity().startActivityForResult(i, 0);
            }
        });
        
        upload_bt = (Button) view.findViewById(R.id.upload_button);
             
        upload_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty or missing selection makes the tap do nothing, so UploadActivity never
                // receives an empty list.
                if(filelist == null || filelist.size() == 0) return;
                    
                sendfiles();
            }
        });
    }
    
    /**
     * Replaces the action bar with a custom title view that has a back button and a select-all
     * toggle. The activity must also be a LocalActivity for getSupportActionBar.
     */
    protected void initActionBar(View view)
    {
        ActionBar ab = ((LocalActivity) getActivity()).getSupportActionBar();
        
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.show();

        View titleView = View.inflate(getActivity(), R.layout.b2_0_acitonbar_title,null);
        
        TextView title = (TextView) titleView.findViewById(R.id.actionbar_title_text);
        
        title.setVisibility(View.VISIBLE);
        
        title.setText(fileTraversal == null ? "" : fileTraversal.showName);
        
        ImageButton leftBtn = (ImageButton) titleView.findViewById(R.id.actionbar_back_Btn);
        
        leftBtn.setVisibility(View.VISIBLE);
        
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getParentActivity().disAppearItemPage();
            }
        });
        
        // Declared final so the click listener can change its own label.
        final Button rightBtn = (Button) titleView.findViewById(R.id.actionbar_right_btn);
        
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(android.R.string.selectAll);
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if(imgsAdapter != null)
            	{
            	   // The adapter's select-all flag decides the toggle direction, and the label
            	   // then switches to the opposite action.
            	   if(imgsAdapter.isSelectAll())
            	   {
            		   disSelectAllFiles();
            		   rightBtn.setText(android.R.string.selectAll);
            	   }
            	   else
            	   {
            		   selectAllFiles();
                       rightBtn.setText(R.string.b2_0_cancel_select_all);
            	   }
            	}
            }
        });

        ab.setCustomView(titleView);
    }
    
    /**全选*/
    private void selectAllFiles()
    {
    	// The checkboxes on the views the adapter returns are ticked first. filelist is then
    	// filled from the full path list, skipping paths already present, so earlier picks are not
    	// added twice.
    	final List<View> allviews = imgsAdapter.returnallViews();
    	for(int i = 0; i < allviews.size(); i++)
    	{
    		View view = allviews.get(i);
    		ImgsAdapter.Holder holder = (ImgsAdapter.Holder)(view.getTag());
    		holder.checkBox.setChecked(true);
    	}
    	final List<String> allfiles = fileTraversal.filecontent;
    	for(int i = 0; i < allfiles.size(); i++)
    	{
    		if(!filelist.contains(allfiles.get(i)))
    		{
    			filelist.add(allfiles.get(i));
    		}
    		imgsAdapter.setSelectAll(true);
    	}
    	// The button label becomes the upload text followed by the count, e.g. 4 selected paths
    	// give "(4)" after the text.
    	int filenun = filelist.size();
    	upload_bt.setText(getActivity().getResources().getText(R.string.upload)+"("+filenun+")");
    }
    
    /**<p>取消全选*/
    private void disSelectAllFiles()
    {
    	final List<View> allviews = imgsAdapter.returnallViews();
    	for(int i = 0; i < allviews.size(); i++)
    	{
    		View view = allviews.get(i);
    		ImgsAdapter.Holder holder = (ImgsAdapter.Holder)(view.getTag());
    		holder.checkBox.setChecked(false);
    	}
    	final List<String> allfiles = fileTraversal.filecontent;
    	// Only paths from this folder's list are removed; any other entries in filelist stay.
    	for(int i = 0; i < allfiles.size(); i++)
    	{
    		if(filelist.contains(allfiles.get(i)))
    		{
    			filelist.remove(allfiles.get(i));
    		}
    	}
    	int filenun = filelist.size();
    	// With nothing left selected, the count is dropped and the plain upload text is shown.
    	if(filenun != 0)
    	{
    		upload_bt.setText(getActivity().getResources().getText(R.string.upload)+"("+filenun+")");
    	}
    	else
    	{
    		upload_bt.setText(getActivity().getResources().getText(R.string.upload));
    	}
    	imgsAdapter.setSelectAll(false);
    }
    
    /**
     * Handles a tap on a grid item by flipping its checkbox and adding or removing its path in
     * filelist, looked up by position in fileTraversal.filecontent.
     */
    ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass()
    {
		
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox)
		{
			String filapath =  fileTraversal.filecontent.get(Position);
			if (checkBox.isChecked()) 
			{
				checkBox.setChecked(false);
				filelist.remove(filapath);
				int filenun = filelist.size();
		    	if(filenun != 0)
		      		   upload_bt.setText(getActivity().getResources().getText(R.string.upload)+"("+filenun+")");
		     	else 
		     	{
		     		    upload_bt.setText(getActivity().getResources().getText(R.string.upload));
		     	}
			} 
			else 
			{
				checkBox.setChecked(true);
				filelist.add(filapath);
				int filenun = filelist.size();
				upload_bt.setText(getActivity().getResources().getText(R.string.upload)+"("+filenun+")");
			}
			// Runs after every toggle, so picking the last unpicked file one by one also switches
			// the toggle to its cancel label.
			checkAllSelect();
		}
	};
    /**数据批量传输 点击传输调用 */
	public void sendfiles()
	{
		Intent intent = new Intent(getActivity(), UploadActivity.class);
        intent.putExtra("BUNDLE_KEY_UPLOAD_TYPE", 21);
        intent.putExtra("isMultiple", true);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("files", filelist);
        intent.putExtras(bundle);
        intent.putExtra("BUNDLE_KEY_FOLDER", getSelectFolderInfo());
        getParentActivity().startActivity(intent);
        getParentActivity().finish();
	}
	/**<p>判断全选按钮*/
	private void checkAllSelect()
	{
		 List<String> allFiles = fileTraversal.filecontent;
		 
		 if(filelist.size() == allFiles.size())
		 {
			 ActionBar ab = ((LocalActivity) getActivity()).getSupportActionBar();
			 
			 // Reaches the button through the action bar's current custom view, which
			 // initActionBar set.
			 Button rightBtn = (Button) ab.getCustomView().findViewById(R.id.actionbar_right_btn);
			 
			 rightBtn.setText(R.string.b2_0_cancel_select_all);
			 
			 imgsAdapter.setSelectAll(true);
		 }
		 else
		 {
			 ActionBar ab = ((LocalActivity) getActivity()).getSupportActionBar();
			 
			 Button rightBtn = (Button) ab.getCustomView().findViewById(R.id.actionbar_right_btn);
			 
			 rightBtn.setText(android.R.string.selectAll);
			 
			 imgsAdapter.setSelectAll(false);
		 }
	}
	
	
	
}
