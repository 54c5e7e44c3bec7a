/*
 * Writes a copy of a file with every byte bit-inverted; since inversion undoes itself, running the
 * output through again restores the original bytes.
 */
package com.alnolia.shopping.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InvertBinaryUtils {
	
	/* 
	* 将源文件的每个字节取反后，输出到目标文件中 
	* 加密算法：将整型值异或0xFFFFFFFF, 即取反 
	* @param  oriPath  String    原文件路径 
	* @param  newPath  String    输出文件路径 
	* @Exception IO异常 
	*/ 
	public static void inveryBinary(String oriPath, String newPath) throws IOException{ 
	  File oriFile = new File(oriPath); 
	  if(!oriFile.exists()){ 
		  throw new FileNotFoundException(oriPath);
	  } 
	    
	  FileInputStream in = null; 
	  FileOutputStream out = null;
	  try { 
	    in = new FileInputStream(oriFile); 
	     
	    File newFile = new File(newPath); 
	    if(newFile.exists()){ 
	      newFile.delete(); 
	    } 
	    out = new FileOutputStream(newFile); 
	     
	    int buf_size = 1024;
	    byte[] buffer = new byte[buf_size]; 
	    int len = 0; 
	    while (-1 != (len = in.read(buffer, 0, buf_size))) { 
	      for (int i =0; i < len; i++) { 
	        // The byte is sign-extended to int, all 32 bits are flipped and the cast keeps the low
	        // 8, so 0x0F becomes 0xF0; only the len bytes read this round are touched.
	        buffer[i] = (byte) (buffer[i] ^ 0xFFFFFFFF); 
	      } 
	      out.write(buffer, 0, len); 
	    } 
	  } catch (IOException e) { 
	    e.printStackTrace(); 
	    throw e;
	  } finally{ 
	    try { 
	      if (in != null) {
	        in.close(); 
	      }
	    } catch (IOException e) { 
	      e.printStackTrace();
	    } 
	    try { 
	      if (out != null) {
	        out.close(); 
	      }
	    } catch (IOException e) { 
	      e.printStackTrace();
	    } 
	  }
	  
	}
}
