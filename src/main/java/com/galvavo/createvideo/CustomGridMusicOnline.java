/*
 * Adapter for a list of online music tracks. Each row shows a track name, plus a download button
 * only while the file is missing from its local music path. Button and icon sizes are fractions of
 * ListMusicActivity2.width, so that value must be set before rows are built. Releasing the button
 * finds the row's position through the view hierarchy, builds the server URL from the encoded
 * name, and starts a DownloadFileMusic task with a horizontal progress dialog. Dismissing that
 * dialog before the task finishes cancels the download.
 */
package com.galvavo.createvideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CustomGridMusicOnline extends BaseAdapter {
	private Context mContext;
	   

    /**
     * Each row reads its name from this list by position; the constructor keeps the caller's list
     * by reference.
     */
    private final ArrayList<String> names;
    boolean change;    
    private LayoutInflater mInflater;  
    AssetManager manager;


    public CustomGridMusicOnline(Context c,ArrayList<String> names,boolean change) {
        mContext = c;   
        this.change=change;
        this.names = names;
        manager = mContext.getAssets();      
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

   

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	  View grid= convertView;
          ViewHolder holder ;

          // Inflates and looks up views only when there is no recycled row; a recycled row reuses
          // the holder from its tag and only resets the icon size and the text.
          if(convertView==null){
              grid = LayoutInflater.from(mContext).inflate(R.layout.music_online_item_list, parent, false);
              holder = new ViewHolder();
              holder.imageframe = grid.findViewById(R.id.grid_image);
              holder.imagedownload = grid.findViewById(R.id.download_online_btn);
              holder.textGrid = grid.findViewById(R.id.grid_text);             
              // Sizes come from the screen width. Example: a width of 1080 gives a 108 px icon and
              // a 75 px button.
              holder.imageframe.getLayoutParams().width=(int) (ListMusicActivity2.width*0.1);
              holder.imageframe.getLayoutParams().height=(int) (ListMusicActivity2.width*0.1);
              
              holder.imagedownload.getLayoutParams().width=(int) (ListMusicActivity2.width*0.07);
              holder.imagedownload.getLayoutParams().height=(int) (ListMusicActivity2.width*0.07);
              
              holder.textGrid.setText(names.get(position));


              grid.setTag(holder);

          }else{
              holder = (ViewHolder)grid.getTag();
              holder.imageframe.getLayoutParams().width=(int) (ListMusicActivity2.width*0.1);
              holder.imageframe.getLayoutParams().height=(int) (ListMusicActivity2.width*0.1);
            
           
              holder.textGrid.setText(names.get(position));
          }   
          
          // hide the download button when the track is already on disk
          String linkFull=AppUtil.get_Path_Music(names.get(position));
          // A recycled row may carry a zero-sized button left over from a downloaded track, so
          // both branches set the button size explicitly.
          if(Util2.checkExitFile(linkFull)){
        	 
        	  // Zero width and height hide the button while keeping the row layout in place.
        	  holder.imagedownload.getLayoutParams().width=0;
              holder.imagedownload.getLayoutParams().height=0;
          }else{
        	  // This 0.1 size replaces the 0.07 set on inflation, since every row passes through
        	  // this check.
        	  holder.imagedownload.getLayoutParams().width=(int) (ListMusicActivity2.width*0.1);
              holder.imagedownload.getLayoutParams().height=(int) (ListMusicActivity2.width*0.1);
             
              holder.imagedownload.setOnTouchListener(downloadTouchListener);
          }    
        
        return grid;
    }
    
    
    /**
     * Changes the background on press and starts the download on ACTION_UP. It returns true, so it
     * consumes the whole gesture and the view's own click handling never runs.
     */
    private View.OnTouchListener downloadTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			
				v.setBackgroundColor(Color.parseColor("#e6f131"));
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(R.drawable.icon_download_online);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.TRANSPARENT);	
				 v.setBackgroundResource(R.drawable.icon_download_online);
				  
				  // Relies on the button being a direct child of the row, and the row being a
				  // direct child of the ListView; getPositionForView maps the row back to its
				  // adapter position.
				  View  motherView=(View) v.getParent(); 
				  ListView listview=(ListView) motherView.getParent();
				  int position=listview.getPositionForView(motherView);
				  
				  final ProgressDialog pDialog= new ProgressDialog(mContext);
			        pDialog.setMessage("Downloading file. Please wait...");
			        pDialog.setIndeterminate(false);
			        pDialog.setMax(100);
			        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			        pDialog.setCancelable(true);	  
			        
			        // The name is percent-encoded, so characters such as # ? & % stay part of it.
			        String  s=AppUtil.getURL_SEVER_MUSIC_DATA(Uri.encode(names.get(position)));
			        // Uri.encode already turns spaces in the name into %20, so this replacement
			        // only touches spaces elsewhere in the URL.
			        s= s.replace(" ", "%20");
	      	        
	      	        final DownloadFileMusic d = new DownloadFileMusic(mContext,CustomGridMusicOnline.this,pDialog, s,names.get(position));
	      	        d.execute();
	      	       // The listener is attached after execute(). Any dismiss, including the back key
	      	       // allowed by setCancelable(true), cancels the task if it has not finished.
	      	       pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	     		      @Override
	     		      public void onDismiss(DialogInterface dialog) {
	     		         if (!d.isFinish()) {
	     		        	d.cancelDow();
						 	  Toast.makeText(mContext, "Download is canceled", Toast.LENGTH_SHORT).show();
	     		         }
	     		      }
	     		 });
				
				break;
			}
			return true;
		}
	};
	
	/**
	 * Tints the image's current drawable light grey with SRC_ATOP, which keeps the drawable's
	 * transparency, and sets that same drawable as the background.
	 */
	public void changeColor(ImageView img,Bitmap bm)
    {

        Drawable d = img.getDrawable().getCurrent();
        
        d.setColorFilter(Color.parseColor("#d3d3d3"), PorterDuff.Mode.SRC_ATOP);
        img.setBackgroundDrawable(d);
    }

  


     /**
      * Stored in the row's tag so that recycled rows skip findViewById.
      */
     protected class ViewHolder {
        public ImageView imageframe;
        public ImageView imagedownload;
        public TextView textGrid;
       
       
    }
}
