/*
 * Keeps one shared queue of voice clips and plays them one after another through a single static
 * MediaPlayer. addPlayfilelist turns incoming message maps into queue entries, each holding an id,
 * a raw-resource uri, a remaining play count, the type and the content. play() asks geturi for the
 * entry at playindex, and its completion and error listeners advance playindex and call play()
 * again. geturi wraps around to the start and decrements counts until every entry is spent, so
 * each entry is heard count times. removePlayfilelist drops all entries for an id and shifts
 * playindex to match.
 */
package com.example.toners.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.example.toners.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StartMediaPlayer {
	private static StartMediaPlayer instance = null;
	private static Context con=null;
	/**
	 * Static, so every caller of getInstance shares one queue; entries stay in it after their
	 * count reaches 0 until removePlayfilelist drops their id.
	 */
	private static List<Map<String, Object>> playfilelist = new ArrayList<Map<String, Object>>();// 待播放文件列表
	/**
	 * One-based position into playfilelist of the entry to play next. geturi treats values below
	 * 1, or above the list size, as 1.
	 */
	private static int playindex = -1;// 非常重要的参数，整个全局播放文件序列的下标
	/**
	 * Static and shared; onDestroy may set it to null, and getInstance then builds a new one.
	 */
	private static MediaPlayer mp =new MediaPlayer();
	 public static boolean   playallfile=true ;//判断是否播放完所有文件
	 /**
	  * True while a clip is being prepared or played. It keeps a second play() call from starting
	  * a parallel chain.
	  */
	 private  boolean playstart=false;//播放列表第一次时，要进行判断，没有播放时不需要重复判断下一语音

	/**
	 * 返回单例对象
	 * @return
	 */
	public static StartMediaPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new StartMediaPlayer();
		}
		// Replaces a player that onDestroy released, so play() always has a player to reset.
		if (mp==null) {
			mp =new MediaPlayer();
		}
		// Overwritten on every call, so play() opens resources with the most recently passed
		// Context.
		con=context;
		return instance;
	}
	
	 public  static int getPlayindex() {
			return playindex;
		}
     public static void setPlayindex(int playindex) {    	 
    	 StartMediaPlayer.playindex = playindex;
		}
 	/**
      * @return the playfilelist
      */
     public List<Map<String, Object>> getPlayfilelist() {
 		return playfilelist;
 	}
 	/**
 	 * @param playfilelist the playfilelist to set
 	 */
 	public void setPlayfilelist(List<Map<String, Object>> playfilelist) {
 		StartMediaPlayer.playfilelist = playfilelist;
 	}

 	/*
 	 * 增加需要播放的语音列表
 	 * 
 	 */
 	public void addPlayfilemap(Map<String, Object> playfilemap) {
 		playfilelist.add(playfilemap);		
 	}

 	/**
 	 * Queues each unread message whose id is not yet in the queue, and returns true if at least
 	 * one entry was added. Type 6 messages become several clips sharing one id. Every other type
 	 * becomes one clip chosen by receivWay and type.
 	 */
 	public boolean addPlayfilelist(List<Map<String, Object>> sendplayfilemaplist)// 添加待播放文件列表
 	{		
		boolean returnboolean=false;
		List<Map<String, Object>> sendmaplist = null;		
		if(playfilelist==null)playfilelist=new ArrayList<Map<String, Object>>();
		else {
			if(sendplayfilemaplist != null && sendplayfilemaplist.size()>0){			
				sendmaplist = new ArrayList<Map<String, Object>>(sendplayfilemaplist);			
				if(sendmaplist != null ){
					
					
					int sendfilemaplistsize = sendmaplist.size();				
					for (int j = 0; j < sendfilemaplistsize; j++) {					
						
						boolean bfindid=false;						
						Map<String, Object> sendmaptmp = sendmaplist.get(j);						
						// Only messages whose isRead is not "1" and that have no readtype key are
						// queued; all others are ignored.
						if (!"1".equals(DataUtils.getObjectFromMapDataToString(sendmaptmp, "isRead"))&&!sendmaptmp.containsKey("readtype")) {
							int idtmp = DataUtils.getObjectIntFromMapData(sendmaptmp, "id");
							int playmaplistsize = playfilelist.size();						
							// Scans the live queue, which already holds entries added earlier in
							// this loop. A second message with the same id in one batch is
							// therefore skipped as well.
							for (int i = 0; i < playmaplistsize; i++) {							
								Map<String, Object> maptmp = playfilelist.get(i);
								
								if (DataUtils.getObjectIntFromMapData(maptmp, "id") == idtmp) {
									bfindid=true;									
									break;								
								}							
							}
							if(!bfindid){							
								Map<String, Object> playfilelistmap = new HashMap<String, Object>();
								playfilelistmap.put("id", idtmp);									
								Uri setDataSourceuri=null;								
								int type = DataUtils.getObjectIntFromMapData(sendmaptmp, "type");
								String content=DataUtils.getObjectFromMapDataToString(sendmaptmp, "content");
								
								// Play count for each entry, taken from Applications.warnTime;
								// zero or negative becomes 1, so every queued clip plays at least
								// once.
								int count=Applications.warnTime;
								
								if(count<=0){
									count=1;									
								}
								
								// The opening clip is queued first, with the same id, count and
								// content as the spelled clips and closing clip that follow.
								if (type==6) {//开头提示音，逐个字符播报编号，结尾提示音									
									 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._e1);								 									
									 Map<String, Object> playfilelistmap1 = new HashMap<String, Object>();									
									 playfilelistmap1.put("content", content);	
									 playfilelistmap1.put("count", count);
									 playfilelistmap1.put("type", type);
									 playfilelistmap1.put("id", idtmp);																 				 
								     playfilelistmap1.put("uri", setDataSourceuri);
								     playfilelist.add(playfilelistmap1);																		 						 
								     // Only the text before this marker is spelled out: "A12号机呼叫服务员"
								     // becomes "a12" and queues the opening clip, a, 1, 2 and the closing
								     // clip, five entries sharing one id. Content without the marker
								     // spells nothing and queues the opening and closing clips.
								     String indexcontent=content.indexOf("号机呼叫服务员")<0?"":content.substring(0, content.indexOf("号机呼叫服务员")).trim().toLowerCase();	
								     for (int i = 0; i < indexcontent.length(); i++) {
									    Map<String, Object> playfilelistmap2 = new HashMap<String, Object>();
									    String letter=indexcontent.substring(i, i+1);								 
									    playfilelistmap2.put("content", content);	
									    playfilelistmap2.put("count", count);
									    playfilelistmap2.put("type", type);
									    playfilelistmap2.put("id", idtmp);
									  
									    // Each character picks its own clip: digits 0 to 9,
									    // letters a to z (already lower-cased) and '.'.
									    if ("0".equals(letter)) {
										    setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t0); 										
									    }else if ("1".equals(letter)) {
										    setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t1);										
									    }else if ("2".equals(letter)) {
										    setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t2);										
									    }else if ("3".equals(letter)) {
										    setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t3);
									    }else if ("4".equals(letter)) {
										    setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t4);
									    }else if ("5".equals(letter)) {
										    setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t5);
									    }else if ("6".equals(letter)) {
									    	 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t6);
									    }else if ("7".equals(letter)) {
									    	 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t7);
									    }else if ("8".equals(letter)) {
									    	 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t8);
									    }else if ("9".equals(letter)) {
									    	 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t9);
									    } else if ("a".equals(letter)) {									    						    	
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._a);
										} else if ("b".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._b);
										} else if ("c".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._c);
										} else if ("d".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._d);
										} else if ("e".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._e);
										} else if ("f".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._f);
										} else if ("g".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._g);
										} else if ("h".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._h);
										} else if ("i".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._i);
										} else if ("j".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._j);
										} else if ("k".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._k);
										} else if ("l".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._l);
										} else if ("m".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._m);
										} else if ("n".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._n);
										} else if ("o".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._o);
										} else if ("p".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._p);
										} else if ("q".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._q);
										} else if ("r".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._r);
										} else if ("s".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._s);
										} else if ("t".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._t);
										} else if ("u".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._u);
										} else if ("v".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._v);
										} else if ("w".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._w);
										} else if ("x".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._x);
										} else if ("y".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._y);
										} else if ("z".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._z);
										} else if (".".equals(letter)) {
											 setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._p1);
										} else {
											 // Any other character, such as a space or a Chinese
											 // character left inside the prefix, queues nothing.
											 // trim only strips the ends.
											 continue;
										}											
									    playfilelistmap2.put("uri", setDataSourceuri);
									    playfilelist.add(playfilelistmap2);
								    }
								    
								    // The closing clip is always queued, even when nothing was
								    // spelled, so a type 6 message yields at least two entries.
								    Map<String, Object> playfilelistmap3 = new HashMap<String, Object>();
								    setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._e2);								   
								    playfilelistmap3.put("content", content);	
								    playfilelistmap3.put("count", count);
								    playfilelistmap3.put("type", type);
								    playfilelistmap3.put("id", idtmp);								 
								    playfilelistmap3.put("uri", setDataSourceuri);
								    returnboolean=true;
								    playfilelist.add(playfilelistmap3);								
								}
								else{									
									// When receivWay is 1, every non-type-6 message uses the same
									// clip. Otherwise types 3 and 4 share one clip and all
									// remaining types share another.
									if(Applications.receivWay==1){										
										setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw._p2);									
									}
									else{										
										if(type==3){											
											setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw.callserv_sound);										
										}else if(type==4){											
											setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw.callserv_sound);										
										}
										else{											
											setDataSourceuri = Uri.parse("android.resource://com.example.toners/" +R.raw.orderingarrived);										
										}									
									}							
									playfilelistmap.put("content", content);
									playfilelistmap.put("uri", setDataSourceuri);
									playfilelistmap.put("count", count);
									playfilelistmap.put("type", type);
									playfilelistmap.put("id", idtmp);
									returnboolean=true;
									playfilelist.add(playfilelistmap);
								}								 
							}							
						}						
					}				
				}				
			}		
		}		
		return returnboolean;
	}
	
	/**
	 * Removes every entry with this id, so all clips of a type 6 message go together. playindex
	 * moves down by one for each entry removed before it, so it stays on the same entry.
	 */
	public void removePlayfilelist(int playfileid)// 删除播放文件
	{
		if(playfilelist!=null){		
			Iterator<Map<String, Object>> it = playfilelist.iterator();
			// Counts from 1 so it can be compared directly with the one-based playindex.
			int position = 0;
			while (it.hasNext()) {
				try{
					Map<String, Object> maptmp = it.next();			
					position++;
					if (playfileid == DataUtils.getObjectIntFromMapData(maptmp, "id")) {
						it.remove();				
						// Only entries before the current one shift it down. Removing the current
						// entry itself leaves playindex unchanged, so it then names the entry that
						// followed.
						if(position<playindex)playindex--;
						// The removed entry no longer occupies a slot, so the next entry takes the
						// same position number.
						position--;
					}
				}
				catch (UnsupportedOperationException e){
					System.out.println("异常UnsupportedOperationException");
					e.printStackTrace();
					
				} catch (IllegalStateException e) {
					System.out.println("异常IllegalStateException");
					e.printStackTrace();				 
				}
				catch (Exception e) {
					 System.out.println("异常Exception");
					 e.printStackTrace();			 				 					
				}			
			}		
		}	
	}
  /**
   * Starts playback of the entry geturi selects, unless a chain is already running. Each finished
   * or failed clip advances playindex and calls play() again, so one call drains the queue until
   * geturi returns null.
   */
  public void play() {
		 if(!playstart){		 
		 playstart=true;		 
		 try {
			Thread.sleep(200);//停顿消息提示音 
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		if(mp!=null){
			// Stops whatever the shared player was doing before it is reset for the new clip.
			mp.stop();
		}		
		Uri setDataSourceuri=geturi();	
		// geturi found no entry with plays left, so the chain ends here and the idle flags are
		// restored. A later play() call starts again from playindex.
		if(setDataSourceuri==null){	
			Applications.WriteLocalLog("返回setDataSourceuri为空:");
			System.out.println("返回setDataSourceuri为空:");
			playstart=false;
			playallfile=true;	
		}else{
			 try {				
				// reset returns the player to its idle state, which setDataSource requires after a
				// previous clip.
				mp.reset();		
				mp.setDataSource(con,setDataSourceuri);				
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);			 
				// Preparation runs in the background, and start is called from onPrepared.
				mp.prepareAsync();	
				Applications.WriteLocalLog("予加载播放银屏:");				
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {				 
				@Override
				public void onPrepared(MediaPlayer mp) {				
					 Applications.WriteLocalLog("播放索引:"+playindex);				 
					 mp.start();					
				 }
			});    
			//播放完成监听,下一个
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){				
				@Override
				public void onCompletion(MediaPlayer mp) {				
					// Clearing playstart first lets the recursive play() pass its guard.
					playstart=false;
					playindex=playindex+1;					
					Applications.WriteLocalLog("完成播放,下一个索引:"+playindex );					
					play();
				}				
			});		   
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {			
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {				
					playstart=false;
					playindex=playindex+1;
					Applications.WriteLocalLog("错误播放,下一个索引:"+playindex+" arg1= "+what+" arg2="+extra);
					play();
					// Returning true keeps MediaPlayer from also calling the completion listener.
					return true;
				}
			});
		  } catch (Exception e) {				 					
				// A failure while setting up the clip is treated like a playback error: the entry
				// is skipped and the chain continues.
				playstart=false;
				playindex=playindex+1;
				Applications.WriteLocalLog("出现异常:"+playindex+e.getMessage());				
				play();	
				e.printStackTrace();
			}		
		}        
	  }	 
    }
    
	/**
	 * Returns the uri of the first entry, starting at playindex, that still has plays left, and
	 * decrements its count, or returns null. Example: with warnTime 2 and three entries, the calls
	 * play 1, 2, 3. playindex then reaches 4 and wraps to 1, so 1, 2, 3 play again. The next pass
	 * finds every count at 0, moves playindex to 4 and returns null.
	 */
	private Uri geturi() {		
		if(playfilelist!=null && playfilelist.size() > 0){			
			Applications.WriteLocalLog("播放列表:"+playindex+" = "+playfilelist.toString());			
			List<Map<String, Object>> maplist = new ArrayList<Map<String, Object>>(playfilelist);		
			if(maplist !=null ){				
				int playfileindex = 1;
				int playmaplistsize = playfilelist.size();				
				for (int i  = 0; i < playmaplistsize; i++){																
					// Checked on every iteration, so an index past the end wraps back to the first
					// entry.
					if(playindex<1)playindex=1;
					if(playindex>playmaplistsize)playindex=1;					
					Map<String, Object> maptmp = playfilelist.get(i);
					int count  = DataUtils.getObjectIntFromMapData(maptmp, "count");															
					// playfileindex tracks the one-based position of entry i and meets playindex
					// at the entry to examine.
					if(playfileindex == playindex){					
						 Applications.WriteLocalLog("获取索引值:"+playfileindex);
						if(count > 0 ){		
							Uri uri = null;		
							try{
								uri = (Uri)DataUtils.getObjectMapData(maptmp, "uri");												
								 if(uri == null){							
									continue;									
								 }								
							}catch (Exception e) {		
								
							}
							// The decremented count is written back into the shared entry map, so
							// the next pass sees one play fewer.
							count--;
							maptmp.put("count", count);
							return uri;
						}else{
							 // An entry whose count reached 0 is passed over by pushing playindex
							 // and playfileindex ahead together, so the next entry is examined.
							 playindex++;
							 playfileindex++;
						}	
					}else{									
						playfileindex++;
					}				
				}							
			}			
		}		
		return null;	
	}
	
	protected void onDestroy() {		
		// The player is stopped and released only while it is playing. After it is nulled,
		// getInstance creates a fresh one.
		if(mp != null && mp.isPlaying()){
			mp.stop();
			mp.release();
			mp = null;
		}		
	}
	
	
    /**
     * Copies a list by serializing it to a byte array and reading it back, so the result shares no
     * objects with src. Every element must be serializable; otherwise an IOException is thrown,
     * caught and printed, and null is returned.
     */
    public static <T> List<T> deepCopy(List<T> src) {       //深度拷贝避免修改数据
        ByteArrayOutputStream byteOut = null;
        ObjectOutputStream out = null;
        ByteArrayInputStream byteIn = null;
        ObjectInputStream in = null;
        try {
            byteOut = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            in = new ObjectInputStream(byteIn);

            // Unchecked cast; readObject returns the deserialized list as an Object.
            List<T> dest = (List<T>) in.readObject();
            byteOut.close();
            out.close();
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
