/*
 * Binds chat messages to list rows, keeping its own list, comments, alongside ArrayAdapter's.
 * getView draws each row as one of: a date separator, a left bubble for others' messages or a
 * right bubble for the user's own, an emoticon drawable, HTML text, an image or a voice button.
 * Tapping a left message twice opens PopupNation. The chosen language and the text are sent to the
 * server by chat_trans on a worker thread. handler then appends the translation and marks the
 * message as translated. The touch_* fields carry the chosen message from the tap through the
 * dialog to the handler. play_audio, timer and recoding track the single voice clip that can play
 * at a time.
 */
package com.obvevel.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.obvevel.ImageZoom;
import com.obvevel.R;
import com.obvevel.dialog.MyProgressDialog;
import com.obvevel.dialog.PopupNation;
import com.obvevel.model.ChatModel;
import com.obvevel.util.AndroidUtil;
import com.obvevel.util.AudioRecoding;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi") public class ChatArrayAdapter extends ArrayAdapter<ChatComment>  {
	private Activity  mContext;
    /**
     * getCount and getItem read only this list, and add is the only place that fills it.
     */
    private List<ChatComment> comments = new ArrayList<ChatComment>();
    public ViewHolder holder;
    private String commit_image = "";
    public Button item;
    private CountDownTimer timer;
    /**
     * Seconds left in the playing clip; it counts down once per timer tick.
     */
    private int time_value = 0;
    private boolean play_audio = false;
    private Thread mThread = null;
    private MyProgressDialog pd = null;
    /**
     * touch_ct_idx, touch_text, touch_nation and touch_position describe one pending translation
     * and are shared across all rows, so a newer request overwrites an older one.
     */
    private String touch_ct_idx = "";
    private String touch_text = "";
    private JSONObject result;
    private LayoutInflater vi;
    private String touch_nation  = "";
    private int touch_position = 0;
    public AudioRecoding recoding;
    private TextView touchView;
    /**
     * Counts taps on left messages across all rows; it resets to 0 after each second tap.
     */
    private int touch_count = 0;
    
    public ChatArrayAdapter(Activity context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void add(ChatComment object) {
        comments.add(object);
        // Also passed to ArrayAdapter so its own list and change notification stay in step with
        // comments.
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public ChatComment getItem(int index) {
        return this.comments.get(index);
    }
    

    
    class ViewHolder {
    	public boolean isNew = false;
    	public LinearLayout wrapper , wrapper3 , date_wrapper;
    	public TextView comment ,date1,date2,date_group;
    	public ImageView imageFile ,emoFile ,globalImg;
		public TextView profileName;
		public Button voiceFile;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatComment coment = getItem(position);
        
        // Rows are recycled, so every visibility, listener and background set below must be set
        // for both cases; skipping one would carry a previous row's state over.
        if (convertView == null) {
    		holder = new ViewHolder();
        	convertView = vi.inflate(R.layout.chat_item, null);
            holder.wrapper = (LinearLayout) convertView.findViewById(R.id.wrapper);
            holder.wrapper3 = (LinearLayout) convertView.findViewById(R.id.wrapper3);
            holder.date_wrapper = (LinearLayout) convertView.findViewById(R.id.date_wrapper);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.imageFile = (ImageView) convertView.findViewById(R.id.image_file);
            holder.date1 = (TextView) convertView.findViewById(R.id.comment2);
            holder.date2 = (TextView) convertView.findViewById(R.id.comment3);
            holder.date_group = (TextView) convertView.findViewById(R.id.group_date_name);
            holder.emoFile = (ImageView) convertView.findViewById(R.id.icon_emo);
            holder.globalImg = (ImageView) convertView.findViewById(R.id.global_img);
            holder.profileName = (TextView) convertView.findViewById(R.id.profile_name);
            holder.voiceFile = (Button) convertView.findViewById(R.id.voice_file);
            holder.isNew = true;
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder)convertView.getTag();
    		holder.isNew = false;
        }//if end
        
    
        // A non-empty group_date makes the row a separator: only date_wrapper shows, with the
        // fixed chat_end text, not the date itself.
        holder.date_wrapper.setVisibility(coment.group_date.equals("") ? View.GONE :View.VISIBLE);
        holder.wrapper.setVisibility(coment.group_date.equals("") ? View.VISIBLE :View.GONE);
        holder.date_group.setText(mContext.getString(R.string.chat_end));

        holder.date1.setText(coment.date);
        holder.date2.setText(coment.date);
        
        holder.profileName.setVisibility(coment.left ? View.VISIBLE :View.GONE);
         
        // Falls back to mm_idx when the message has no SNS name.
        if(CommonUtil.nvl(coment.mm_sns_name).equals("")){
        	holder.profileName.setText(coment.mm_idx);
        }else{
        	holder.profileName.setText(coment.mm_sns_name);
        }
        
        // Short comments containing "emo", such as "emo12", are treated as drawable names.
        // getIdentifier returns 0 for a name with no drawable, which clears the background.
        if(coment.comment.indexOf("emo") != -1 && coment.comment.length() <= 5){
        	holder.wrapper3.setVisibility(View.GONE);
        	holder.emoFile.setVisibility(View.VISIBLE);
        	holder.emoFile.setBackgroundResource(getResourceId(coment.comment, "drawable", mContext.getPackageName()));
        }else{
        	holder.wrapper3.setVisibility(View.VISIBLE);
        	holder.emoFile.setVisibility(View.GONE);
        	// Overwrites the stored comment with the parsed text, so later binds, the copy action
        	// and a translation all see the parsed version.
        	coment.comment = AndroidUtil.getHtmlParse(coment.comment);
        	 holder.comment.setText(Html.fromHtml(coment.comment));
        	 holder.comment.setMovementMethod(LinkMovementMethod.getInstance());
        }
        holder.voiceFile.setBackgroundResource(coment.left ? R.drawable.icon_voice_left : R.drawable.icon_voice_right);
        holder.wrapper3.setBackgroundResource(coment.left ? R.drawable.chat_left : R.drawable.chat_right);
        holder.wrapper.setGravity(coment.left ? Gravity.LEFT : Gravity.RIGHT);
       
        if(coment.left){
        	if(!CommonUtil.nvl(coment.nation).equals("")){
        		holder.globalImg.setVisibility(View.VISIBLE);
        		AQuery aq = new AQuery(mContext);
        		// The flag image path is the nation code plus ".png" under MASTER_URL. The two
        		// true flags turn on AQuery's memory and file caches.
        		String global_url = Info.MASTER_URL + "/images/global/"+coment.nation+".png";
        		aq.id(holder.globalImg).image(global_url, true,true);
        	}else{
        		holder.globalImg.setVisibility(View.GONE);
        	}
        	
        	final String ct_idx = coment.ct_idx;
        	// Taken after the parse above, so a translation request sends the parsed text.
        	final String ct_text = coment.comment;
        	
        	// a second tap on the same message opens the translation language picker
        	holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Messages already translated ignore taps. Tapping A twice opens the picker.
					// Tapping A and then B resets the count and the id, so B then needs two more
					// taps.
					if(!coment.trans_yn.equals("Y")){
						touch_count++;
						
						if(touch_count == 1){
							touch_ct_idx = ct_idx;
						}
						
						if(touch_count >= 2){
							if(touch_ct_idx.equals(ct_idx)){
								touch_position = position;
								touch_text = ct_text;
								final PopupNation transPopup = new PopupNation(mContext,"trans");
								transPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										// An empty selString means the picker closed without a
										// choice, and then no request is sent. processParsing2
										// starts the request without a progress dialog.
										if(!transPopup.selString.equals("")){
											touch_nation = transPopup.selString;	
											processParsing2(mThread, chat_trans);
										}
									}
									});
								transPopup.show();	
								touch_count = 0;
							}else{
								touch_count = 0;
								touch_ct_idx = "";
							}
					   }
					
				   }
				}
			});
	        
        }else{
        	 // Clears the flag and the tap listener so a recycled left row doesn't keep them when
        	 // it is reused for a right message.
        	 holder.globalImg.setVisibility(View.GONE);
        	 holder.globalImg.setBackgroundResource(0);
        	 holder.comment.setOnClickListener(null);
        }
        
        holder.date1.setVisibility(coment.left ? View.VISIBLE :View.GONE);
        holder.date2.setVisibility(coment.left ? View.GONE :View.VISIBLE);
        holder.date2.setGravity(coment.left ? Gravity.LEFT : Gravity.RIGHT);
        holder.comment.setOnLongClickListener(new View.OnLongClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				try{
					 ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                     // The non-greedy pattern strips each tag, so "a<br>b" becomes "ab". The toast
                     // shows even if copying threw, because that exception is swallowed.
                     ClipData myClip = ClipData.newPlainText("text", coment.comment.replaceAll("\\<.*?>",""));
                     clipboard.setPrimaryClip(myClip);
				}catch(Exception e){}
                Toast.makeText(mContext, mContext.getString(R.string.chat_copy), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
        
        if(coment.filetype.equals("IMAGE")){
        	holder.wrapper3.setVisibility(View.GONE);
    		holder.imageFile.setVisibility(View.VISIBLE);
    		holder.comment.setVisibility(View.GONE);
    		holder.voiceFile.setVisibility(View.GONE);
    		AQuery aq = new AQuery(mContext);
    		ImageOptions options = new ImageOptions();
            // For image messages imagename holds the image address. It is loaded with rounded
            // corners and memory and file caching, and tapping it opens ImageZoom with that
            // address.
            options.round = 20;
            options.memCache = true;
            options.fileCache = true;
            aq.id(holder.imageFile).image(coment.imagename,options);
            holder.imageFile.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(!coment.imagename.equals("")){
	    				Intent detailIntent = new Intent(vi.getContext(),ImageZoom.class);
	    				detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				detailIntent.putExtra("filename", coment.imagename);
	    				vi.getContext().startActivity(detailIntent);
    				}
    			}
    		});

        	}else if(coment.filetype.equals("VOICE")){
        		holder.voiceFile.setVisibility(View.VISIBLE);
        		holder.imageFile.setVisibility(View.GONE);
        		holder.comment.setVisibility(View.GONE);
        		holder.wrapper3.setVisibility(View.GONE);
        	}else{
        		holder.voiceFile.setVisibility(View.GONE);
        		holder.imageFile.setVisibility(View.GONE);
        		holder.comment.setVisibility(View.VISIBLE);
        	}
        
        
        final String filetime = coment.filetime;
        
        // Only one clip plays at a time. Any voice tap while play_audio is set stops playback and
        // resets the button that started it. Otherwise filetime, such as "7", sets the label to
        // "00:07" and a 7000 ms countdown. A non-numeric filetime makes parseInt throw
        // NumberFormatException.
        holder.voiceFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item =(Button)v; 
				Button button = item;
				if(play_audio){
					recoding.stopPlaying();
					recoding.stopRecording();
					// Resets the playing message's button, which need not be the one tapped.
					timer.onFinish();
				}else{
				   play_audio = true;
								
				   time_value = Integer.parseInt(filetime);
				   button.setText(getTimer(time_value));
			       button.setBackgroundResource(R.drawable.icon_voice_none);
				   recoding = new AudioRecoding(coment.imagename);
				   recoding.startPlaying(mContext, Uri.parse(coment.imagename));
				   startTimer(Integer.parseInt(filetime)*1000,button,coment);
				 
				}//if end
			}
		});
        
      return convertView;
  }
    
    
    /**
     * Ticks every second, lowering time_value and relabelling vFile. onFinish runs when the
     * countdown ends or when a tap stops playback. It restores vFile's icon, clears its text and
     * clears play_audio so the next tap starts playback again.
     */
    private void startTimer(long startTime,final Button vFile,final ChatComment coment) {
    	timer = new CountDownTimer(startTime, 1000) {
    		public void onTick(long millisUntilFinished) {
    			time_value--;
    			vFile.setText(getTimer(time_value));
    		}
    		public void onFinish() {
    			 timer.cancel();
  				 vFile.setBackgroundResource(coment.left ? R.drawable.icon_voice_left : R.drawable.icon_voice_right);
  				 vFile.setText("");
  				time_value = 0;
  				play_audio = false;
    		}
    	};
    	timer.start();
    }
    
    /**
     * Formats seconds as mm:ss: 125 gives day 0, hour 0, min 2, sec 5 and so "02:05". Hours and
     * days are left out of the result, so 3725 also gives "02:05".
     */
    public String getTimer(int time){
    	
		int day = time/86400;
		int hour = (time-(day*60*60*24))/3600;
		int min = (time - (day*60*60*24) - (hour*60*60))/60;
		int sec = time % 60;
		
		String second ="";
		String minute = "";
		
		if(sec < 10 ){
			second = "0"+sec;
		}else{
			second = String.valueOf(sec);
		}
		
		if(min < 10){
			minute = "0"+min;
		}else{
			minute = String.valueOf(min);
		}
		
		return minute+":"+second;
    }
    
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName)
    {
        // Returns getIdentifier's result, which is 0 when no resource matches; -1 comes back only
        // if the lookup throws.
        int ResourceId=-1;
    	try {
    		ResourceId = mContext.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
    	} catch (Exception e) {
    		e.printStackTrace();		
    	}
    	return ResourceId;
    }
    
    
	public File getTempFile(Context context, String url) {
	    File file = null;
	    try {
	        String fileName = Uri.parse(url).getLastPathSegment();
	        // Uses the URL's last path segment as the prefix of an empty temp file in the cache
	        // directory, and returns null on IOException.
	        file = File.createTempFile(fileName, null, context.getCacheDir());
	    } catch (IOException e) {
	        // Error while creating file
	    }
	    return file;
	}
	
	 /**
	  * Shows MyProgressDialog before starting the thread; handler cancels it on message 1 or 90.
	  */
	 public void processParsing(Thread thread, Runnable runnable) {
			pd = new MyProgressDialog(mContext);
			pd.show();
			Thread mThread = new Thread(runnable);
			mThread.start();
		}
	 
	 public void processParsing2(Thread thread, Runnable runnable) {
			Thread mThread = new Thread(runnable);
			mThread.start();
		}
	 
	 /**
	  * Reads touch_text and touch_nation, which the picker's dismiss listener set before starting
	  * this thread. A null result posts 90. An exception is only printed and posts nothing, so any
	  * progress dialog stays open.
	  */
	 private final Runnable chat_trans = new Runnable() {
			
			@Override
			public void run() {
				try { 
				 	Map<String, String> param = new HashMap<String, String>();
					param.put("UUID", User.getUserInfo("MM_UUID",mContext));
					param.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
					param.put("APPVER", "1.1.5");
					param.put("LANG", DeviceInfoUtil.getLanguage(mContext));
					param.put("TEXT", touch_text);
					param.put("TARGET", touch_nation);
					param.put("VERSION", "V2");
						 	      
				    result = ChatModel.select_tran_text(param);
				    
					if (result != null) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(90);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		 /**
		  * Created with no looper argument, so it is bound to the looper of the thread that builds
		  * the adapter, and list changes and notifyDataSetChanged run there rather than on the
		  * worker.
		  */
		 private final Handler handler = new Handler() {
		    	    	
		        @Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		            
		            case 1:
		            try{	
		            	   if(pd!=null){
		            		  pd.cancel();  
		            	   }
		            	   
		            	   // An empty T_TEXT leaves the message unchanged and still open to
		            	   // translation.
		            	   if(!CommonUtil.nvl(result.getString("T_TEXT")).equals("")){
		            		   
		            		  ChatComment temp = comments.get(touch_position);
		            		  // Appends below the original, so "Hello" with T_TEXT "Bonjour"
		            		  // becomes "Hello\nBonjour". Setting trans_yn to "Y" blocks further
		            		  // taps on that message.
		            		  temp.comment += "\n"+CommonUtil.nvl(result.getString("T_TEXT"));
		            		  temp.trans_yn = "Y";
		            		  comments.set(touch_position, temp);
		            		  
		            		  notifyDataSetChanged();
		            		  
		            	   }
		            }catch(Exception e){
		            	e.printStackTrace();
		            }
		   	        break;
		            case 90:
		            if(pd!=null){
	            		  pd.cancel();  
	            	}
	            break;
		           
		            
		            }//switch End
		            
		        } // handleMessage End
		    };
    
}//main class end
