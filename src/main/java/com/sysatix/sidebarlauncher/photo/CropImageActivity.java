/*
 * Lets the user choose a crop of an incoming image, sized to the target width and height from
 * SidebarManager, and then saves it. onCreate loads the source bitmap from the intent (a content
 * Uri, a "path" extra or a Bitmap under the "data" extra), downsamples it to the display size and
 * applies MediaStore or EXIF rotation. It then hands the bitmap to CropImageView and posts
 * CropSetupTask to place the first CropWindow after layout. The state field switches between
 * editing and preview: entering preview renders the window's region into croppedBitmap, which
 * SaveCropTask later saves in the background. Each path that finishes the activity itself first
 * calls onCropFinished(true, false).
 */
package com.sysatix.sidebarlauncher.photo;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private TextView leftButton;
	private TextView rightButton;
    
    CropImageView cropView;
    private ImageView resultView;
    
    /**
     * CropSetupTask uses this handler to post CropInvalidateTask back onto the UI thread.
     */
    final Handler uiHandler = new Handler();
    
    private int state = 0;		// 0-normal  :  1-crop
    
    /**
     * Target output size, read once when the activity is constructed. It sets both the aspect
     * ratio of the first crop window and the size of croppedBitmap.
     */
    int viewWidth = SidebarManager.getInstance().getTargetWidth();
    int viewHeight = SidebarManager.getInstance().getTargetHeight();
    
    /**
     * Preview render of the crop. showCroppedResult fills it, SaveCropTask reads it, and resetCrop
     * recycles it.
     */
    Bitmap croppedBitmap;
    Bitmap sourceBitmap;
    private Uri sourceUri;
    CropWindow cropWindow;
    /**
     * True while the preview is shown. While it is set, CropImageView refuses touches and
     * showCroppedResult will not render again.
     */
    boolean isCropping;
    
    /**
     * The same instance builds the first window and every window after a reset.
     */
    Runnable cropSetupTask = new CropSetupTask(this); 

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(IntentUtils.isAlternateLayout()){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else{
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2130903055);
        cropView = (CropImageView)findViewById(R.id.CropImageView);
        resultView = (ImageView)findViewById(R.id.ResultView);
        // CropImageView casts this back to CropImageActivity to read isCropping on every touch.
        cropView.parentActivity = this;
        
        loadIntent(getIntent());
        // Any load failure leaves sourceBitmap null, so the activity reports and exits before it
        // touches the buttons.
        if ( sourceBitmap == null ) {
        	SidebarManager.getInstance().onCropFinished(true, false);
            finish();
            return;
        }
        
        leftButton = (TextView)findViewById(R.id.LeftButton);
        rightButton = (TextView)findViewById(R.id.RightButton);
        
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        
        setupCropView();
        updateButtons();
        // Posted so that it runs after the view has laid out the bitmap and set its image matrix.
        cropView.post(cropSetupTask);
    }
    
    /**
     * Tries the data Uri first, then the "path" extra, then a Bitmap under "data". Only the first
     * two sources are downsampled and rotated, and the display size is the size requested for
     * sampling.
     */
    @SuppressWarnings("deprecation")
	private void loadIntent(final Intent oIntent) {
    	
    	int dw = getWindowManager().getDefaultDisplay().getWidth(); 
    	int dh = getWindowManager().getDefaultDisplay().getHeight(); 
    	
    	sourceUri = oIntent.getData();
    	
        if ( sourceUri != null) {
        	InputStream is = null;
        	
        	ContentResolver resolver = getContentResolver();
        	
		    try {
			   is = resolver.openInputStream(sourceUri);
			   // This first stream is read only for the bounds, because inJustDecodeBounds decodes
			   // no pixels. decodeUri opens a fresh stream for the real decode.
			   BitmapFactory.Options option = new BitmapFactory.Options();
		       option.inJustDecodeBounds = true;
		       BitmapFactory.decodeStream(is, null, option);
		       
		       int sampleSize = calculateSampleSize(option, dw, dh);
		       sourceBitmap = decodeUri(sourceUri, sampleSize);
		       
		       // A MediaStore row's ORIENTATION value in degrees takes priority. EXIF is read from
		       // the Uri's path only when the query returns no row.
		       Cursor cursor = this.getContentResolver().query(sourceUri, new String[]{MediaStore.Images.Media.ORIENTATION}, null, null, null);
		       int orientation = -1;
		       boolean hasMediaStoreRow = false;
		       if(cursor!=null&&cursor.moveToFirst()){
		    	   orientation=cursor.getInt(0);
		    	   hasMediaStoreRow = true;
		       }
		       if(cursor!=null){
		    	   cursor.close();
		       }
		       
		       if(hasMediaStoreRow){
					if(orientation > 0){
						rotateBitmap(orientation);
					}
		       }else{
		    	   applyExifRotation(sourceUri.getPath());
	   	   	}
        	
			} catch (Exception e) {
				// The error shows a toast but keeps any bitmap already decoded. A failure before
				// the decode leaves sourceBitmap null.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), 2131099780, Toast.LENGTH_LONG).show();
			} catch (OutOfMemoryError oome) {
				// Out-of-memory is only logged and shows no toast.
				oome.printStackTrace();
			} finally {
			   if (is != null) {
			      try {
			         is.close();
			      } catch (IOException e2) {
			      }
			   }
			}
        } else {
        	String sTempPath= oIntent.getStringExtra("path");
        	if(sTempPath!=null){
        		BitmapFactory.Options option = new BitmapFactory.Options();
    	        option.inJustDecodeBounds = true;
    	        BitmapFactory.decodeFile(sTempPath, option);
    	        
    	        int sampleSize = calculateSampleSize(option, dw, dh);
    	        sourceBitmap = decodeFile(sTempPath, sampleSize);
    	        
    	        applyExifRotation(sTempPath);
        	}else{
        		final Bundle extra = oIntent.getExtras();
        		sourceBitmap = extra != null ? (Bitmap) extra.get("data") : null;
        	}
        }
    }
    
    /**
     * Each OutOfMemoryError retries the decode with a sample size one larger, so a failing 2
     * becomes 3, then 4, until the decode fits. A Uri that cannot be opened returns null.
     */
    private Bitmap decodeUri(Uri selectedImage, int sampleSize) {
        Logger.debug("a", "decodeBitmap InputStream sampleSize:" + sampleSize);
        Bitmap bp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(in != null) {
            try {
                bp = BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
                bp = decodeUri(selectedImage, sampleSize + 1);
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bp;
    }
    
    /**
     * Uses the same retry scheme as decodeUri, for a file path, and returns null when the file
     * can't be decoded.
     */
    private Bitmap decodeFile(String sTempPath, int sampleSize) {
        Logger.debug("a", "decodeBitmap file sampleSize:" + sampleSize);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize; // 缩小bitmap的最佳大小
        Bitmap bp = null;
        try {
            bp = BitmapFactory.decodeFile(sTempPath, options);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            bp = decodeFile(sTempPath, sampleSize + 1);
        }
        return bp;
    }
    
  /**
   * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, mirrored
   * orientations included, leaves the bitmap as it is. An unreadable file is logged and ignored.
   */
  private void applyExifRotation(String sTempPath){
	   int iRotate = 0;
	   try {
		ExifInterface exif = new ExifInterface(sTempPath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			iRotate = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			iRotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			iRotate = 270;
			break;
		}
		if(iRotate > 0){
			rotateBitmap(iRotate);
		}
	   } catch (IOException e) {
		e.printStackTrace();
	}
	   
  }
	  
	  /**
	   * Returns the smaller of the rounded height and width ratios, or 1 when the image fits
	   * within both limits. Example: a 4000x3000 image against 1080x1920 gives a width ratio of
	   * round(3.70)=4 and a height ratio of round(1.56)=2, so the result is 2.
	   */
	  public static int calculateSampleSize(BitmapFactory.Options options, int reqSizeX, int reqSizeY) {
		  	
	      final int outHeight = options.outHeight;
	      final int outWidth = options.outWidth;
	      int inSampleSize = 1;
	      
	      if (outHeight > reqSizeY || outWidth > reqSizeX) {
	         final int heightRatio = Math.round((float) outHeight / reqSizeY);
	         final int widthRatio = Math.round((float) outWidth / reqSizeX);
	         inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
	      }
	      return inSampleSize;
	   }
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if ( state == 1 ) {
	            resetCrop();
	            return true;
	        }
        	if ( state == 0 ) {
        		SidebarManager.getInstance().onCropFinished(true, false);
            	finish();
	        	return true;
	        }
        default:
            return super.onKeyUp(keyCode, e);
        }
    }
    
    private void setupCropView() {
        // Skipped when the activity is already finishing.
        if ( !isFinishing() )
            cropView.setBitmap(sourceBitmap, true);
    }
    
    /**
     * In the alternate layout the two editing buttons swap background and text. This matches
     * onClick, where the right button starts the preview in that layout and the left button does
     * otherwise. In preview, left returns to editing and right saves.
     */
    private void updateButtons() {
        switch ( state ) {
        case 0:
            rightButton.setBackgroundResource(IntentUtils.isAlternateLayout() ? 2130837739 : 2130837738);
            rightButton.setText(IntentUtils.isAlternateLayout() ? 2131099674 : 2131099667);
            leftButton.setBackgroundResource(IntentUtils.isAlternateLayout() ? 2130837738 : 2130837739);
            leftButton.setText(IntentUtils.isAlternateLayout() ? 2131099667 : 2131099674);
            break;
        case 1:
            rightButton.setBackgroundResource(2130837740);
            rightButton.setText(2131099779);
            leftButton.setBackgroundResource(2130837738);
            leftButton.setText(2131099778);
            break;
        default:break;
        }
    }
    
    /**
     * Scales the window's crop rect of sourceBitmap into a new viewWidth x viewHeight RGB_565
     * bitmap, so the output always has the target size. It then swaps the crop view for the result
     * view. It is skipped when there is no window or a preview already exists.
     */
    private void showCroppedResult() {
        if ( cropWindow == null || isCropping )
            return;
        // Set first, and it also blocks touch handling in CropImageView until resetCrop clears it.
        isCropping = true;
        Rect sr = cropWindow.getCropRect();
        croppedBitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(croppedBitmap);
        Rect dr = new Rect(0,0,viewWidth,viewHeight);
        canvas.drawBitmap(sourceBitmap, sr, dr, null);
        resultView.setImageBitmap(croppedBitmap);
        cropView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
	protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
	        Logger.debug("CropImage", "onDestroy recycle bitmap===2");
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * Replaces sourceBitmap with a copy rotated by iRotate degrees and recycles the old bitmap, so
     * 90 or 270 swaps width and height. If memory runs out, it retries once with the matrix also
     * scaled by half: a 4000x3000 source at 90 degrees becomes 1500x2000. If that retry fails too,
     * sourceBitmap stays unrotated.
     */
    private void rotateBitmap(int iRotate){
    	Bitmap bmpRotate;
        Matrix m = new Matrix();
        m.postRotate(iRotate, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        Bitmap tmpBitmap;
        try {
        	bmpRotate = Bitmap.createBitmap(sourceBitmap,0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
        	// The old bitmap is recycled only after the new one exists, so a failed createBitmap
        	// leaves the source intact.
        	tmpBitmap = sourceBitmap;
        	sourceBitmap = bmpRotate;
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
            	tmpBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
        	Logger.debug("CropImage", " === rotateBitmap error === ");
			m.postScale(0.5f, 0.5f);
            try {
            	bmpRotate = Bitmap.createBitmap(sourceBitmap,0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
            	tmpBitmap = sourceBitmap;
            	sourceBitmap = bmpRotate;
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                	tmpBitmap.recycle();
                }
            } catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
    }

	@Override
	public void onClick(View v) {
        switch ( state ) {
        case 0:
        	if ( v == rightButton ) {
        		if(IntentUtils.isAlternateLayout()){
        			state = 1;
                    updateButtons();
                    showCroppedResult();
        		}else{
        			SidebarManager.getInstance().onCropFinished(true, false);
                    finish();
        		}
                return;
            }
            if ( v == leftButton ) {
            	if(!IntentUtils.isAlternateLayout()){
            		state = 1;
                    updateButtons();
                    showCroppedResult();
            	}else{
            		SidebarManager.getInstance().onCropFinished(true, false);
                    finish();
            	}
                return;
            }
        case 1:
            if ( v == leftButton ) {
                resetCrop();
                return;
            }
            if ( v == rightButton ) {
            	startSaveTask();
                return;
            }
        default:break;
        }
    }
    
    /**
     * Returns to editing: shows the crop view again at scale 1, drops the current window and the
     * preview bitmap, and runs cropSetupTask on the spot. That task builds a fresh window from the
     * current image matrix.
     */
    private void resetCrop() {
        state = 0;
        updateButtons();
        resultView.setVisibility(View.GONE);
        cropView.setVisibility(View.VISIBLE);
        cropView.zoomTo(1f);
        cropView.requestFocus();
        if ( cropWindow != null )
            cropView.removeCropWindow(cropWindow);
        // Cleared before cropSetupTask runs so that setupCropWindow creates a new window instead
        // of adding the old one again.
        cropWindow = null;
        isCropping = false;
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
	        Logger.debug("CropImage", "reset recycle bitmap===");
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        cropSetupTask.run();
    }
    
    private void startSaveTask() {
    	// SaveCropTask.onPostExecute dismisses this dialog once the save completes.
    	ProgressDialog pd = ProgressDialog.show(this, null, getString(2131099675));
    	AsyncTask<Void, Void, Void> task = new SaveCropTask(this,pd);
    	// Uses the thread pool executor when IntentUtils.canUseExecutor() allows it, otherwise
    	// plain execute().
    	if(IntentUtils.canUseExecutor()){
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    	}else{
    		task.execute(new Void[]{});
    	}
    }
    
}
