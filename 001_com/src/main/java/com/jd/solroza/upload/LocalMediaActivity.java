/*
 * An activity that shows a folder list and, once a folder is picked, overlays a grid of that
 * folder's files in a second container. Both fragments read shared state through this activity's
 * getters: the folder contents set by setData, the type from the launching intent, and the
 * destination folder, which can be replaced by the result of a picker. SelectAlbumFragment calls
 * selectAlbum and then setData. The commit is asynchronous, so the grid's view is only built
 * afterwards and can read getData. Back presses close the overlay before leaving the activity.
 */
package com.jd.solroza.upload;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import business.solroza.R;

import com.jd.solroza.dmv.beans.FolderInfo;

public class LocalMediaActivity extends LocalActivity
{
    private String SelectAlbumTAG = "SelectAlbum";
    private String SelectItemTAG = "SelectItem";
    private FolderInfo selectFolderInfo;
    private SelectItemFragment sif;
    private FileTraversal data;
    private FrameLayout item_content;
    private FragmentManager fm;
    private int type;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        HOLOTHEME = R.style.b2_0_style_y;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_local_media_activity);
        
        item_content = (FrameLayout) findViewById(R.id.local_item_content);
        // Needs the launching intent to carry extras; a missing bundle throws here, while a
        // missing type simply defaults to 0.
        selectFolderInfo = (FolderInfo) getIntent().getExtras().getSerializable("BUNDLE_KEY_FOLDER");
        type = getIntent().getIntExtra("type", 0);
        
        fm = getFragmentManager();
        
        // After a recreation the fragment manager restores the tagged album fragment, so a second
        // copy is added only on a fresh start.
        if (fm.findFragmentByTag(SelectAlbumTAG) == null)
        {
            FragmentTransaction tx = fm.beginTransaction();
            
            tx.add(R.id.local_media_content, new SelectAlbumFragment(),  SelectAlbumTAG);
            
            tx.commit();
        }
    }
    
    public void setData(FileTraversal data)
    {
        this.data = data;
    }
    
    public FileTraversal getData()
    {
        return data;
    }
    
    public int getType()
    {
       return type;
    }
    
    public FolderInfo getSelectFolderInfo()
    {
        return selectFolderInfo;
    }
    
    /**
     * The same item fragment instance is reused each time an album is opened; disAppearItemPage
     * removes it again so this add can run on the next pick.
     */
    public void selectAlbum()
    {
        FragmentTransaction tx = fm.beginTransaction();
        
        if (sif == null)
        {
            sif = new SelectItemFragment();
        }
        
        tx.add(R.id.local_item_content, sif, SelectItemTAG);
        tx.commit();
        appearButtom(item_content);
    }
    
    public void disAppearItemPage()
    {
        // Returns early when the overlay is already hidden, so repeated back presses or button
        // taps do not restart the slide-out.
        if(item_content.getVisibility() == View.GONE) return;
        
         // The item page replaced the action bar's custom view, so the album bar is rebuilt before
         // the overlay leaves.
         SelectAlbumFragment saf = ((SelectAlbumFragment)getFragmentManager().findFragmentByTag(SelectAlbumTAG));
         saf.initActionBar();
            
         Animation animation = AnimationUtils.loadAnimation(LocalMediaActivity.this, R.anim.out_to_bottom);
            
         animation.setAnimationListener(new Animation.AnimationListener()
         {
             @Override
             public void onAnimationStart(Animation animation)
             {
                
             }
                
             @Override
             public void onAnimationRepeat(Animation animation)
             {
                    
             }
                
             @Override
             public void onAnimationEnd(Animation animation)
             {
                 // Hiding and removal wait for the end of the animation, so the grid stays visible
                 // while it slides out.
                 item_content.setVisibility(View.GONE);
                 FragmentTransaction tx = fm.beginTransaction();
                 tx.remove(sif);
                 tx.commit();
             }
         });
         
         item_content.clearAnimation();
         item_content.startAnimation(animation);
    }
    
    @Override
    public void onBackPressed()
    {
        // Closes the overlay only when an item fragment exists and its container is showing;
        // otherwise the default back handling finishes the activity.
        if (sif != null && item_content.getVisibility() != View.GONE)
        {
            disAppearItemPage();
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. Only 1 is handled, and it then needs
        // a result intent with extras and an attached item fragment.
        switch (resultCode)
        {
            case 1:
                selectFolderInfo = (FolderInfo) data.getExtras().getSerializable("BUNDLE_KEY_FOLDER");
                SelectItemFragment selectItemFragment = (SelectItemFragment) getFragmentManager().findFragmentByTag(SelectItemTAG);              
                selectItemFragment.upDataSelectFolderInfo();
                break;
        }
    }
}
