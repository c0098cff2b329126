/*
 * A compound view for one publication cover, whose click behaviour depends on state. In delete
 * mode it removes the publication's cache folder, preferences and markers. If the publication is
 * downloaded, it opens the viewer. If its progress bar is showing, it asks whether to cancel.
 * Otherwise it starts a zip download. Running downloads are shared through
 * SharedCoversDownloading, keyed by _index, and UserPreferences holds the publication number being
 * downloaded, which allows one download at a time. DownloadZip calls back here to move the bar
 * and, on success or error, to clear that shared state and notify the delegate.
 */
package com.garsatec.Views.CustomControls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsatec.DownloadInfo.DownloadZip;
import com.garsatec.DownloadInfo.LoadIndex;
import com.garsatec.PublicationViewPager.PublicationViewer;
import com.garsatec.R;
import com.garsatec.SharedObjects.SharedCoversDownloading;
import com.garsatec.UserPreferences.UserPreferences;
import com.garsatec.Utils.Dialog;
import com.garsatec.Utils.TextViewCustom;
import com.garsatec.Utils.Utilities;

import java.io.File;

public class Cover extends LinearLayout implements View.OnClickListener, DownloadZip.DownloadZipDelegate, Dialog.DialogDelegate {
	
	//Propiedades
	private RelativeLayout _ImageViewCover;
	private ImageView _ImageViewDelete;
	private TextViewCustom _TextViewNum;
	private ProgressBar _Progressbar;
	/**
	 * Source URL of the publication; the download uses it with ".pdf" replaced by ".zip".
	 */
	private String _Zip;
	/**
	 * Key under which this cover's downloader is stored in the shared download map.
	 */
	private int _index;
	private DownloadZip _zipCall;
	private int _downloadPercent;
	/**
	 * True only while DialogAccept runs, so that an error reported during a user cancel shows no
	 * toast.
	 */
	private boolean _cancelDownload = false;
	/**
	 * Must be set before the first click, since onClick unboxes it and a null value throws there.
	 */
	private Boolean _delete;
	/**
	 * Cache folder for this publication, getCacheDir()/Garsatec/<number shown in _TextViewNum>,
	 * rebuilt before each use.
	 */
	private String _filePublicationResources;
	
	//Constructor
	public Cover(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateCover(context);
	}
	
	public Cover(Context context) {
		super(context);				
		CreateCover(context);
	}
	
	//Eventos
	public interface CoverDelegate {
		public abstract void DeleteOk();
		public abstract void DownloadCoverFinishOrCancel();
	}
	public CoverDelegate delegate;
	
	
	//Métodos
	public RelativeLayout get_ImageViewCover() {
		return _ImageViewCover;
	}




	public void set_ImageViewCover(RelativeLayout _cover) {
		this._ImageViewCover = _cover;
	}



	public ImageView get_ImageViewDelete() {
		return _ImageViewDelete;
	}



	public void set_ImageViewDelete(ImageView _delete) {
		this._ImageViewDelete = _delete;
	}



	public TextView get_TextViewNum() {
		return _TextViewNum;
	}



	public void set_TextViewNum(TextViewCustom _num) {
		this._TextViewNum = _num;
	}



	public ProgressBar get_Progressbar() {
		return _Progressbar;
	}

	public void set_Progressbar(ProgressBar _Progressbar) {
		this._Progressbar = _Progressbar;
	}

	public String get_Zip() {
		return _Zip;
	}

	public void set_Zip(String _Zip) {
		this._Zip = _Zip;
	}

	public int get_index() {
		return _index;
	}

	public void set_index(int _index) {
		this._index = _index;
	}

	public Boolean get_delete() {
		return _delete;
	}

	public void set_delete(Boolean _delete) {
		this._delete = _delete;
	}

	private void CreateCover(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the cover layout into this view; the field lookups below depend on the ids in
		// that layout.
		inflater.inflate(R.layout.cover, this, true);
		this._ImageViewCover = (RelativeLayout) findViewById(R.id.CoverImage);
		this._ImageViewDelete = (ImageView) findViewById(R.id.CoverDelete);
		this._TextViewNum = (TextViewCustom) findViewById(R.id.CoverNum);
		this._Progressbar = (ProgressBar) findViewById(R.id.CoverProgressBar);
		this._Progressbar.setProgress(0);
		// The bar runs from 0 to 100 because DownloadingZip passes a percent.
		this._Progressbar.setMax(100);
		this._ImageViewCover.setOnClickListener(this);
		
	}
	

	
	/**
	 * Deletes children depth-first and stops with false at the first one that cannot be deleted; a
	 * path that does not exist counts as already deleted and returns true.
	 */
	public static boolean DeleteDir(File dir) {
		
		if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = DeleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // The directory is now empty so delete it
		return(dir.exists()?dir.delete():true);
	}

	
	@Override
	public void onClick(View v) 
	{	
		if(this._delete)
		{		
			// The publication number is read from the visible number text, so that text must be
			// set before a click.
			this._filePublicationResources = getContext().getCacheDir() + File.separator + "Garsatec" + File.separator + this._TextViewNum.getText().toString();
			boolean result = DeleteDir(new File(this._filePublicationResources));
	    
			// Preferences are cleared only after the folder is fully gone, so a failed delete
			// still leaves the publication marked as downloaded.
			if(result)
				UserPreferences.DeletePreferencesNumsPublication(this.getContext(), this._TextViewNum.getText().toString());
		
			if(result && this.delegate != null)
			{
				UserPreferences.RemovepublicationMarkers(getContext(), this._TextViewNum.getText().toString());		
				this.delegate.DeleteOk();	
			}
		}
		else{
			
			this._filePublicationResources = this.getContext().getCacheDir() + File.separator + "Garsatec" + File.separator + this._TextViewNum.getText().toString();			
			
			// A publication counts as downloaded once DownloadZipOk has saved its number in the
			// preferences.
			if(IsPublicationDownloaded())
			{
				
				
				//Cargar indice sql
				new LoadIndex().FillIndex(this.getContext(), this._TextViewNum.getText().toString());
				//Abrir Visor Nuevo
				
				Intent intent = new Intent(this.getContext(),PublicationViewer.class);
				intent.putExtra("pathImages", this._filePublicationResources);
				intent.putExtra("publicationNum",this._TextViewNum.getText().toString());
				// The viewer always opens at page 0.
				intent.putExtra("pageNum",0);
				this.getContext().startActivity(intent);	
				
			}else{
				
				// A visible progress bar is taken to mean a download is running for this cover, so
				// the click offers to cancel it, and DialogAccept handles the answer.
				if(this._Progressbar.isShown()){
					
					Dialog dialog = new Dialog(getContext(), true);
					dialog.EstablecerTetxoDialog(getResources().getString(R.string.CancelDownloadZip));
					dialog.delegate = this;
					dialog.show();					
				}
				else 
				{	
					
					if(!Utilities.isOnline(getContext()))
					{
						Dialog dialog = new Dialog(getContext(), false);
						dialog.EstablecerTetxoDialog(getContext().getResources().getString(R.string.NoInternet));
						dialog.show();
					}
					else if(!UserPreferences.get_PublicationNumberDowloading().equals(""))
					{
						Dialog dialog = new Dialog(getContext(), false);
						dialog.EstablecerTetxoDialog(getContext().getResources().getString(R.string.PublicationNumIsDowloading));
						dialog.show();
					}
					else 
					{	
						// The downloader is created once and registered under _index on each start,
						// so a recreated Cover can reattach through IsNowDowloading. The zip URL is
						// _Zip with ".pdf" replaced by ".zip".
						if(_zipCall == null)
						{
							_zipCall = new DownloadZip(this.getContext(), this._Zip.replace(".pdf", ".zip"), _filePublicationResources);
							_zipCall.delegate = this;	
						}
						SharedCoversDownloading.getInstance().get_listDownloadCovers().put(_index, _zipCall);
							
						_zipCall.Start();
					}
				}
			}			
		}
	}
	
	
	
	public boolean IsPublicationDownloaded(){
		// Checks the preferences only; it does not look for the folder on disk.
		return UserPreferences.ExistNumsPublication(getContext(), this._TextViewNum.getText().toString());	
	}
	
	/**
	 * Reattaches this view to a download already running for the same index, so that a click can
	 * cancel it, and shows the bar at its percent.
	 */
	public void IsNowDowloading()
	{
		if(SharedCoversDownloading.getInstance().get_listDownloadCovers().containsKey(_index))
		{
			_zipCall = SharedCoversDownloading.getInstance().get_listDownloadCovers().get(_index);
			_zipCall.delegate = this;
			_Progressbar.setVisibility(VISIBLE);
			// Shows the last stored percent at once rather than waiting for the next progress
			// callback.
			this.DownloadingZip(_zipCall._downloadPercent); 
		}
	}
	
	@Override
	public void BeforeDownloadZip() {
		// Marks this number as downloading, which blocks other covers until DownloadZipOk or
		// DownloadZipError clears it.
		UserPreferences.set_PublicationNumberDowloading(get_TextViewNum().getText().toString());
		_Progressbar.setVisibility(VISIBLE);
	}

	@Override
	public void DownloadingZip(int downloadPercent) {
		
		 // The percent goes into a field first because the Runnable reads it later on the UI
		 // thread; the context must be an Activity for this cast.
		 _downloadPercent = downloadPercent; 
		 ((Activity)this.getContext()).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	 _Progressbar.setProgress(_downloadPercent);
	            }
	        });		
	}

	@Override
	public void DownloadZipOk() {
		
		UserPreferences.SavePreferencesNumsPublication(this.getContext(), this._TextViewNum.getText().toString());
		_Progressbar.setVisibility(GONE);
		_Progressbar.setProgress(100);
		((ImageView)this._ImageViewCover.findViewById(R.id.HttpImage)).setAlpha(255);		
		UserPreferences.set_PublicationNumberDowloading("");
		SharedCoversDownloading.getInstance().get_listDownloadCovers().remove(_index);
		if(this.delegate != null)
			this.delegate.DownloadCoverFinishOrCancel();
	}
	
	@Override
	public void DownloadZipError() {
		
		// Removes any partially extracted files, so that a retry starts from an empty folder.
		DeleteDir(new File(this._filePublicationResources));
		_Progressbar.setVisibility(GONE);
		_Progressbar.setProgress(100);
		UserPreferences.set_PublicationNumberDowloading("");		
		SharedCoversDownloading.getInstance().get_listDownloadCovers().remove(_index);
		if(this.delegate != null)
			this.delegate.DownloadCoverFinishOrCancel();
		
		// The error toast is skipped for errors reported while a cancel is in progress.
		if(!_cancelDownload)	
			Toast.makeText(this.getContext(), "Error en la descarga del documento", Toast.LENGTH_LONG).show();
					
	}

	@Override
	public void DialogAccept() {
		
		// Set before CancelDownload so that an error callback fired from inside the cancel shows
		// no toast.
		_cancelDownload = true;
		if(_zipCall != null)
			_zipCall.CancelDownload();
		this._filePublicationResources = getContext().getCacheDir() + File.separator + "Garsatec" + File.separator + this._TextViewNum.getText().toString();
		boolean result = DeleteDir(new File(this._filePublicationResources));
		
		if(result)
		{
			_Progressbar.setProgress(0);
			_Progressbar.setVisibility(GONE);
			UserPreferences.DeletePreferencesNumsPublication(this.getContext(), this._TextViewNum.getText().toString());
			if(this.delegate != null)			
				this.delegate.DownloadCoverFinishOrCancel();
		}
		
		if(result && this.delegate != null)			
			this.delegate.DeleteOk();
		
		_cancelDownload = false;
	}

	/**
	 * Declining the dialog leaves the download running.
	 */
	@Override
	public void DialogCancel() {
		
	}

	
	
	
}
