/*
 * Keeps waveform sample files on the device as raw two-byte values. The constructor picks external
 * storage when it is mounted, or the app's internal files directory otherwise, and stores the
 * derived folder paths in static fields. initDirectory creates those folders, and the static
 * methods then write, read, list and delete files in the waveform folder. Because the paths are
 * static, a FileStorage must be constructed before any static call, and the most recently
 * constructed instance sets the folder for all callers. readItemData decodes the same two-byte
 * layout from bundled assets instead.
 */
package com.renvenix.usb;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.renvenix.util.ByteUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡文件管理工具模板类: 主要用于存放采样波形图数据, 信息数据等.
 */
public class FileStorage {
	
	/**
	 * Root folder chosen by the constructor; it is only used there to build the static paths.
	 */
	private File file;
	
    private static final String MAIN_PATH = "/renvenix_signal";
    private static final String WAVE_PATH = "/renvenix_signal/WaveformData/";
    
    /**
     * Static, so whichever constructor ran last sets the paths for every static method; they stay
     * null until then.
     */
    private static String mainPath;
    private static String wavePath;
    
    /**
     * 构造函数.
     */
    public FileStorage(Context context) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	this.file = Environment.getExternalStorageDirectory().getAbsoluteFile();
        }
        else {
        	this.file = context.getFilesDir();
        }
        
        mainPath = this.file.getPath() + MAIN_PATH;
        wavePath = this.file.getPath() + WAVE_PATH;
    }
    
    /**
     * 初始化文件夹.
     */
    public void initDirectory() {
    	// mkdir creates one level only, so the main folder has to exist before the waveform
    	// subfolder inside it; reversing these steps would leave the subfolder uncreated on a
    	// first run.
    	File mainDir = new File(mainPath);
        if (!mainDir.exists() ) {
        	mainDir.mkdir(); 
        }
        
        File infoDir = new File(wavePath);
        if (!infoDir.exists() ) {
        	infoDir.mkdir(); 
        }
    }
    
    /**
     * 根据名称创建保存寻址波形图数据文件
     * @param name: 文件名称
     * @param datas: 需要保存的波形数据
     */
    public static void createFileWithByte(String name, short[] datas) {
    	byte bData[];
        byte[] byteValue;
        int ii = 0;
        // A null name or null data writes nothing and leaves any existing file untouched.
        if(name == null || datas == null) {
        	return; 
        }
        bData=new byte[2*datas.length];
        // Each short becomes two bytes in the order ByteUtil.getBytes returns them, e.g. 3 samples
        // give a 6-byte array with sample k at bytes 2k and 2k+1.
        for (int i = 0; i < bData.length;) {
            byteValue = ByteUtil.getBytes(datas[ii++]);
            bData[i++] = byteValue[0];
            bData[i++] = byteValue[1];
        }
        File wavefile = new File(wavePath, name);
        
        FileOutputStream out = null;
        BufferedOutputStream outBuff = null;
        try {
        	// Deleting and recreating replaces an earlier file of the same name instead of
        	// appending to it.
        	if (wavefile.exists() ) {
        		wavefile.delete(); 
        	}
        	wavefile.createNewFile();
        	
            out = new FileOutputStream(wavefile);
            outBuff = new BufferedOutputStream(out);
            outBuff.write(bData);
            outBuff.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        finally{
            if (out != null ) {
            	try {
            		out.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
            if (outBuff != null) {
            	try {
            		outBuff.close();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        }
    }
    
    /**
     * 读取寻址波形数据文件
     */
    public static short[] readToShortsArray(String name) throws IOException {
    	short[] datas = null;
        // wavePath ends in '/', so plain concatenation gives the same path as the two-argument
        // File constructor used by the other methods.
        File file = new File(wavePath + name);

        // A missing file yields null rather than an exception.
        if (!file.exists()) {
        	return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int buf_size = in.available();
            byte[] buffer = new byte[buf_size];
            int len = 0;
            // 空文件时 read(buffer, 0, 0) 始终返回 0, 不能进入循环
            while (buf_size > 0 && -1 != (len = in.read(buffer, 0, buf_size))) {
               bos.write(buffer, 0, len);
            }
            // Shorts are decoded from buffer in byte pairs; an odd trailing byte is dropped by the
            // division, e.g. a 7-byte file gives 3 shorts.
            datas = new short[buffer.length/2];
            byte[] temp = new byte[2];
            int ii = 0;
            for (int i = 0; i < datas.length; i++) {
            	temp[0] = buffer[ii++];
            	temp[1] = buffer[ii++];
            	datas[i] = ByteUtil.getShort(temp);
            }
            return datas;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                   in.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            bos.close();
        }
    }
    
    public static short[] readItemData(String name, Context context){
        AssetManager am = context.getAssets();
        // Reads the app's bundled assets under ItemData/, not the waveform folder;
        // try-with-resources closes the stream.
        try (InputStream is = am.open("ItemData/" + name)) {
            int buf_size = is.available();
            // An empty asset returns null, as does any IOException below.
            if(buf_size == 0) {
            	return null; 
            }
            byte[] buffer = new byte[buf_size];
            is.read(buffer);
            short[] datas = new short[buffer.length/2];
            byte[] temp = new byte[2];
            int ii = 0;
            for (int i = 0; i < datas.length; i++) {
            	temp[0] = buffer[ii++];
            	temp[1] = buffer[ii++];
                datas[i] = ByteUtil.getShort(temp);
            }
            return datas;
        } catch (IOException e) {
        	e.printStackTrace();
        }
		return null;
    }
    
    /** 
     * 读取文件夹下文件名称列表: 波形数据文件列表
     */
    public List<String> getInfoNameList(){
        // Never returns null: a missing folder, for which listFiles gives null, yields an empty
        // list.
        List<String> list = new ArrayList<String>();
        
        File[] files = new File(wavePath).listFiles();
        if(files != null){
            for(int i=0;i<files.length;i++){
                list.add(files[i].getName());
            }
            return list;
        }
        return list;
    }

    /**
     * 删除波形数据文件
     * @param name
     */
    public void deleteInfoName(String name){
        // A name that doesn't exist is ignored, and the delete result is not checked.
        File file = new File(wavePath, name);
        if(file.exists()){
            file.delete();
        }
    }
}
