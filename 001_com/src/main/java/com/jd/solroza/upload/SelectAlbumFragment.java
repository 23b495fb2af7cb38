/*
 * A list fragment that loads the device's media folders on a background loader and shows one row
 * per folder. For each folder the row holds the file count, the first file's path, the display
 * name and the folder path. The loader is created in onResume and destroyed in onPause, so every
 * return to the screen reloads the list. Tapping a row hands the matching folder object to the
 * parent activity, which opens the item grid. Row positions match the localList field because the
 * rows are built from it in index order.
 */
package com.jd.solroza.upload;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAlbumFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<HashMap<String,String>>>
{
    private List<FileTraversal> localList;
    private Util util;
    private ImgFileListAdapter listAdapter;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Uses the activity's loader manager with id 0, the same id that onResume initialises, so
        // the next resume starts a new load.
        getActivity().getLoaderManager().destroyLoader(0);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Recreated before initLoader because loadInBackground reads util.
        util = new Util(getActivity());
        getActivity().getLoaderManager().initLoader(0, null, this);
        // Also called by LocalMediaActivity when the item page closes, to restore this screen's
        // title and cancel button.
        initActionBar();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         return inflater.inflate(R.layout.fragment_select_album, container, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
   
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // selectAlbum only schedules the fragment transaction, so setData on the next line still
        // runs before the grid reads the data.
        getParentActivity().selectAlbum();
        // The position indexes localList directly, which holds because listdata was built from it
        // in the same order.
        getParentActivity().setData(localList.get(position));
        super.onListItemClick(l, v, position, id);
    }
    
    protected void initActionBar()
    {
        ActionBar ab = ((LocalActivity) getActivity()).getSupportActionBar();
        
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.show();

        View titleView = View.inflate(getActivity(), R.layout.b2_0_acitonbar_title,
                null);
        
        TextView title = (TextView) titleView.findViewById(R.id.actionbar_title_text);

        title.setVisibility(View.VISIBLE);
        
        title.setText(R.string.select_album);
        
        Button rightBtn = (Button) titleView.findViewById(R.id.actionbar_right_btn);
        
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(android.R.string.cancel);
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel finishes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });

        ab.setCustomView(titleView);
    }
    
    private LocalMediaActivity getParentActivity()
    {
        return (LocalMediaActivity) getActivity();
    }
    
    public int getType()
    {
        return getParentActivity().getType();
    }
    
    @Override
    public Loader<List<HashMap<String, String>>> onCreateLoader(int id,Bundle args)
    {
        // Read on the main thread and captured as final, so the background load does not touch the
        // activity.
        final int type = getType();
        AsyncTaskLoader<List<HashMap<String, String>>> news = new AsyncTaskLoader<List<HashMap<String, String>>>(getActivity())
        {
            @Override
            public List<HashMap<String, String>> loadInBackground()
            {
                // Writes the field from the loader's background thread; onListItemClick later
                // reads it on the main thread.
                localList = util.LocalFileList(type);
                List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
                // A null result yields an empty list, so the adapter shows no rows.
                if (localList != null)
                {
                    for (int i = 0; i < localList.size(); i++)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // A count of exactly 1 is followed by the upload_zhang text and any other
                        // count by upload_zhangs. For example, 5 files gives "5" followed by the
                        // upload_zhangs text.
                        if(localList.get(i).filecontent.size() == 1)
                        {
                        	map.put("filecount", localList.get(i).filecontent.size()+ getContext().getText(R.string.upload_zhang).toString());
                        }
                        else
                        {
	                      	map.put("filecount", localList.get(i).filecontent.size()+ getContext().getText(R.string.upload_zhangs).toString());
                        }
                        // The first entry serves as the row's image path; get(0) requires each
                        // folder to have at least one entry.
                        map.put("imgpath", localList.get(i).filecontent.get(0)==null?null:localList.get(i).filecontent.get(0));                        
                        map.put("showname",  localList.get(i).showName);
                        map.put("folderpath",  localList.get(i).folderPath);
                        listdata.add(map);
                     }
                }
                return listdata;
            }
            
            @Override
            protected void onStartLoading()
            {
                // Forces a fresh load every time the loader starts, with no cached result kept
                // between starts.
                forceLoad();
            }
           
        };
        
        
        return news;
    }

    @Override
    public void onLoaderReset(Loader<List<HashMap<String, String>>> loader)
    {
    }
    
    @Override
    public void onLoadFinished(Loader<List<HashMap<String, String>>> loader,List<HashMap<String, String>> data)
    {
    	// Builds a new adapter for every finished load and passes the current type through.
    	listAdapter = new ImgFileListAdapter(getActivity(), data,getType());
        setListAdapter(listAdapter);
    }
}
