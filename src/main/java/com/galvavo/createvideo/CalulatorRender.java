/*
 * Builds FFmpeg command lines for the video pipeline as space-separated strings or argument
 * arrays, and holds no state, since every method is static and only assembles text. The resize
 * commands place a scaled copy of the input on a blank 480x480 canvas at a fixed offset. The audio
 * commands mux or cut streams with stream copy. getCommandAddEffect returns an ordered list that
 * must run in sequence, because each later command reads the file the one before it writes (ts.ts,
 * then effectSum.mp4).
 */
package com.galvavo.createvideo;

import java.util.ArrayList;

public class CalulatorRender {
	
	/**
	 * Scales the source to width sizeVideoResizeX, where -2 makes the height follow the aspect
	 * ratio rounded to an even value, then overlays it on a 480x480 nullsrc canvas at (paddingx,
	 * paddingy). shortest=1 ends the output when the input video ends, because nullsrc never ends
	 * on its own. Unlike getOneCommand, there is no -an, so the source audio is kept.
	 */
	public static  String getAutoFixVideoSize(String linkVideoSource,String linkVideoOut,int sizeVideoResizeX,int sizeVideoResizeY,int paddingx,int paddingy){
		return "-i "+linkVideoSource+" -filter_complex "
				+ "nullsrc=size=480x480[base];"
				+ "[0:v]setpts=PTS-STARTPTS,scale="+sizeVideoResizeX+":-2[upperleft];"
				+ "[base][upperleft]overlay=shortest=1::x="+paddingx+":y="+paddingy+" "
				+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -strict experimental "
				+ linkVideoOut;
		
	}
	
	
	/**
	 * Builds the same canvas-overlay command as getAutoFixVideoSize, with a fixed scale width and
	 * x/y offset for each preset index from 1 to 29 and with -an, so the output has no audio.
	 * Example: index 16 scales to width 230 and places the clip at x=15, y=190. Any index outside
	 * 1..29 returns null, so callers must check the result.
	 */
	public static  String getOneCommand(int index,String linkVideoSource,String linkVideoOut){
		// Stays null unless one of the branches below matches; the indexes are distinct, so at
		// most one assignment happens.
		String comand = null;
		if(index==29){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=350:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=75:y=60 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;
			
		}
		
		if(index==28){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=380:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=50:y=60 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;
			
		}
		
		if(index==27){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=400:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=50:y=40 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;
			
		}
		
		if(index==26){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=355:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=50:y=55 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;	
			
		}
		
		if(index==25){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=425:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=55:y=75 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==24){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=380:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=55:y=75 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==23){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=320:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=75:y=105 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==22){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=368:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=50:y=86 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==21){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=330:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=60:y=66 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==20){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=350:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=90:y=135 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		
		if(index==19){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=370:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=59:y=35 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==18){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=310:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=85:y=115 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==17){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=330:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=15:y=75 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==16){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=230:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=15:y=190 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==15){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=275:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=171:y=140 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==14){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=275:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=85:y=125 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		
		
		if(index==13){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=285:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=3:y=150 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==12){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=280:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=55:y=0 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		
		if(index==11){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=260:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=22:y=158 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==10){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=360:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=65:y=75 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==9){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=230:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=38:y=150 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==8){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=350:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=115:y=76 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==7){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=250:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=120:y=115 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		
		if(index==6){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=270:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=90:y=95 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		
		if(index==5){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=440:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=20:y=10 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==4){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=320:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=73:y=100 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==3){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=300:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=40:y=160 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		
		// Unlike the other presets, this one omits -preset ultrafast.
		if(index==2){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=380:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=50:y=150 "
					+ "-vcodec mpeg4 -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		if(index==1){
			comand="-i "+linkVideoSource+" -filter_complex "
					+ "nullsrc=size=480x480[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=310:-2[upperleft];"
					+ "[base][upperleft]overlay=shortest=1::x=5:y=150 "
					+ "-vcodec mpeg4 -preset ultrafast -q:v 1 -an "
					+ linkVideoOut;		
		}
		
		return comand;
	}
	
	/**
	 * Takes video stream 0:0 from the first input unchanged (-vcodec copy) and audio stream 1:0
	 * from the second input, re-encoded to AAC, where -strict -2 permits that encoder. Both
	 * durations must be in the same unit for the comparison to mean anything.
	 */
	public static String[] getCommandAddAudio(String videosoure,String nameAudio,String out,long durationVideo,long durationMusic){
		String[] comnad=null;
		// -shortest is added only when the music is longer, so the output stops with the video.
		// Example: video 10000 and music 15000 give an output of about 10 s. When the music is
		// shorter or equal, the video is the longer stream and already sets the length.
		if(durationMusic>durationVideo){
			comnad=new String[]{"-i", videosoure, "-i", nameAudio, "-acodec", "aac", "-vcodec", "copy", "-map", "0:0", "-map", "1:0", "-strict", "-2","-shortest", out} ;
					
		}else{
			comnad=new String[]{"-i", videosoure, "-i", nameAudio, "-acodec", "aac", "-vcodec", "copy", "-map", "0:0", "-map", "1:0", "-strict", "-2", out} ;
					
		}
		
		
		return comnad;		
	} 
	
	/**
	 * Cuts a segment by stream copy: -ss placed before -i seeks the input to start, and -t keeps
	 * lenght from there. Both values are passed as text, so they must already be in a form FFmpeg
	 * accepts, such as seconds or hh:mm:ss. A null value becomes the text "null" through the
	 * concatenation.
	 */
	public static String[] getTrimAudioCommand(String videosoure,String out,String start,String lenght){
		
		return new String[]{"-ss", ""+start, "-i", videosoure, "-t", ""+lenght, "-c",  "copy",  out};
		
	} 
	
	/**
	 * Returns one command when the effect clip is at least as long as the video, and otherwise
	 * three commands that must run in order. The video duration is in milliseconds and is compared
	 * with item.lenght*1000, so lenght is in seconds.
	 */
	public static ArrayList<String> getCommandAddEffect(String videosoure,String nameOutPutVideo,ItemEffect item){
		
		ArrayList<String> outdata=new ArrayList<>();
		
		
		String  effect=AppUtil.get_Path_Effect_Video(item.linkVideo);			
		// Both intermediate files have fixed names in the temp folder, so every run overwrites the
		// same ts.ts and effectSum.mp4.
		String nameImagesInputTS=AppUtil.getPath_Out_Temp("ts.ts");
		String nameImagesInputEffectSum=AppUtil.getPath_Out_Temp("effectSum.mp4");
		
		long sumDruation=Util2.getDurationVideo(videosoure);
		// The comparison is strict, so a video exactly as long as the effect takes the
		// single-command path.
		if(sumDruation>item.lenght*1000){
			int index=1;
			
			// number of effect clip repetitions needed to cover the video
			for(int i=1;i<=sumDruation/1000+1;i++){
				// Finds the smallest repeat count that covers the video. Example: 25000 ms with
				// lenght 10 gives i=3 (25000 < 30000). The bound covers even a 1 s clip.
				if(sumDruation<item.lenght*1000*i){
					index=i;
					break;
				}
			}
			
			// Lists the same TS file index times for the concat protocol. Example: index 3 gives
			// concat:ts|ts|ts with full paths. The concat protocol joins raw bytes, which suits
			// MPEG-TS, and that is why the clip is remuxed to .ts first.
			String exS="concat:"+nameImagesInputTS;
			for(int i=2;i<=index;i++){
				exS+="|"+nameImagesInputTS;
			}
			
			// h264_mp4toannexb rewrites the H.264 video into the Annex B form that MPEG-TS needs;
			// an audio stream is copied as it is. -t 30 caps the clip at 30 seconds.
			String cmd1S="-i "+effect+" -c copy -bsf:v h264_mp4toannexb -t 30 "+ nameImagesInputTS;
			// Joins the repeats into one MP4 by stream copy; aac_adtstoasc converts the ADTS AAC
			// carried in the TS into the form MP4 stores.
			String cmd2S="-i "+exS+" -c copy -bsf:a aac_adtstoasc "+nameImagesInputEffectSum;
			// Blends the source (first input) with the looped effect in overlay mode.
			// c0_opacity=0.6 sets the opacity of the first component only. shortest=1 and
			// -shortest end the result with the source, which is no longer than the looped effect.
			String cmd3S="-i "+videosoure+ " -i "+nameImagesInputEffectSum+" -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest "+nameOutPutVideo;
			outdata.add(cmd1S);outdata.add(cmd2S);outdata.add(cmd3S);
			
			return outdata;
		}else{
		
		
		// The effect already covers the whole video, so it is blended directly without looping,
		// with the same blend settings as the three-step path.
		String comand44=	"-i "+videosoure+ " -i "+effect+" -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 -vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest "+nameOutPutVideo;
		outdata.add(comand44);		
		
		return outdata;
		}
		
		
		
	} 
	
}
