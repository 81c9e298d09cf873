/*
 * Takes a photo with the device camera and writes the captured JPEG bytes to a timestamped file in
 * a "MySignPictures" folder under the public Pictures directory. The camera is opened in onResume
 * and released in onPause, and a new CameraPreview bound to the current camera replaces the old
 * one on each resume. The take-photo button fills buffer through pictureCallback. The use button
 * writes that buffer to disk and then restarts the preview.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.widget.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignPhotoActivity extends BaseActivity{
	
	Camera camera=null;
	private CameraPreview mySurfaceView=null;
	private TextView cancel,use,take_photo;
	private final int TYPE_FILE_IMAGE=1;

	byte[] buffer=null;
	/**
	 * Keeps a copy of the JPEG bytes from the latest capture, so each new capture replaces the
	 * previous one and saveImageToFile writes only the most recent shot.
	 */
	Camera.PictureCallback pictureCallback=new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			if(data==null){
				Log.i("MyPicture","picture taken data: "+"null");	
			}
			else {
				Log.i("MyPicture","picture taken data: "+data.length);
			}
			buffer=new byte[data.length];
			buffer=data.clone();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_photo);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is released and set to null in onPause, so it is reopened here after every
		// pause.
		if(camera==null){		
			camera=getCameraInstance();
		}	
			
		FrameLayout cameraPreView=(FrameLayout) findViewById(R.id.camera_preview);
		// The old preview is removed first so the frame holds only one preview, and that preview
		// is bound to the newly opened camera.
		if(mySurfaceView!=null){
			cameraPreView.removeView(mySurfaceView);
		}
		mySurfaceView=new CameraPreview(getApplicationContext(), camera);
		
		cameraPreView.addView(mySurfaceView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here frees the camera for other apps, and setting it to null makes onResume
		// open it again.
		if(camera!=null){
			camera.release();
		}
		camera=null;

	}
	
	/**
	 * Returns null when Camera.open throws, for example while another app holds the camera.
	 */
	private Camera getCameraInstance(){
		Camera mCamera=null;
		try{
		    mCamera=Camera.open();
		}catch(Exception e){
			e.printStackTrace();
		}	
		return mCamera;
	}
	
	private void initView(){
		
		cancel=(TextView) findViewById(R.id.tv_cancel);
		use=(TextView) findViewById(R.id.tv_use);
		take_photo=(TextView) findViewById(R.id.tv_take_photo);
		
		cancel.setOnClickListener(click);
		use.setOnClickListener(click);
	    take_photo.setOnClickListener(click);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getFilePath(File dir,int type){
		String fileName="";
		// Names follow the pattern IMG_yyyyMMdd_HHmmss.jpg, so two saves within the same second
		// get the same path and the second write replaces the first.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String path=dir.getPath()+File.separator;
		if(type==TYPE_FILE_IMAGE){
			fileName="IMG_"+timeStamp+".jpg";
		}
		
		
		return "".equals(fileName)?null:path+fileName;
	}
	
	private File getOutFile(int type){
		File file=null;
		// Only the "removed" state is rejected here; any other storage state goes on to the
		// directory step.
		if("removed".equals(Environment.getExternalStorageState())){
			Toast.makeText(getApplicationContext(), "oh,no, SD卡不存在", Toast.LENGTH_SHORT).show();
			return null;
		}
		else {
			File mediaStorageDir=new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES),"MySignPictures");
			
			if(!mediaStorageDir.exists()){
				
				if(!mediaStorageDir.mkdirs()){
					Log.i("MySignPictures", "创建图片存储路径目录失败");
					Log.i("MySignPictures", "mediaStorageDir : "+mediaStorageDir.getPath());
					
					return null;
				}
			}
			file=new File(getFilePath(mediaStorageDir,type));
		}
		
		return file;
	}
	
	final void saveImageToFile(){

		File  file=getOutFile(TYPE_FILE_IMAGE);
		if(file==null){
			Toast.makeText(getApplicationContext(), "文件创建失败,请检查SD卡读写权限", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(getApplicationContext(), "图片保存路径："+file.getPath(), Toast.LENGTH_LONG).show();
			

			if(buffer==null){
				Log.i("MySignPictures","自定义相机Buffer: null");
			}
			else{
				FileOutputStream outputStream=null;
				try {
					outputStream = new FileOutputStream(file);
					outputStream.write(buffer);
                    // The stream is set to null after a successful close so the finally block does
                    // not close it a second time.
                    outputStream.close();
                    outputStream=null;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
				} finally {
					if(outputStream!=null){
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}				
			}		
		}		
	}
	
	private View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				finishActivity();
				break;
				
			case R.id.tv_use:
                saveImageToFile();
				// The platform camera stops its preview after takePicture, so the preview is
				// restarted here so the user can take another shot.
				camera.startPreview();				
				break;
				
			case R.id.tv_take_photo:
				// Only the JPEG callback is supplied, so the shutter and raw stages report
				// nothing.
				camera.takePicture(null, null, pictureCallback);
				break;

			default:
				break;
			}
		}
	};
	
}
