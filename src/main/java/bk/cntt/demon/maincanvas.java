/*
 * Runs a whole game inside one custom View. A thread started from the constructor loops: it
 * advances the state machine through AutoEvent, posts a redraw, waits until onDraw has drawn, then
 * paces itself to at least 30 ms per frame. mainState picks the screen (logo, menu, level grid,
 * game), and inside the game subState picks play or an overlay (pause, game over, level complete);
 * cMS and cSS switch these and reload the static bitmap array for the new screen. Touches are
 * scaled back to an 800x480 logical space and sent to the handler for the current state. Unlock
 * progress and the best score are kept in a record store.
 */
package bk.cntt.demon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import bk.cntt.assy.AdArcher;
import bk.cntt.demon.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class maincanvas extends View implements Runnable {

	/**
	 * Hold one of the byte codes below, or -1 before the first switch; the constructor sets
	 * mainState through cMS(GAME_LOGO), while subState stays -1 until a game starts.
	 */
	public static int mainState = -1;
	public static int subState = -1;

	/**
	 * Codes 0 to 4 are mainState values; codes 5 to 8 are subState values, used only while
	 * mainState is GAME_game.
	 */
	public static final byte GAME_LOGO = 0;

	public static final byte GAME_Menu = 1;
	
	public static final byte GAME_level = 2;

	public static final byte GAME_Loding = 3;

	public static final byte GAME_game = 4;
	
	public static final byte S_MainGame = 5;
	
	public static final byte S_MENU_X = 6;
	
	public static final byte S_MENU_OVe = 7;
	
	public static final byte S_MENU_KO = 8;
	

	/**
	 * Logical frame size: every screen is drawn into an offscreen bitmap of this size and then
	 * scaled by scaleWidth and scaleHeight onto the real display.
	 */
	public static int SCREEN_W = 800;

	public static int SCREEN_H = 480;
	
	/**
	 * Game-loop ticks since the last cMS, wrapping to 0 after 600; updataLOGO leaves the logo once
	 * it passes 10, so after 11 ticks of at least 30 ms each.
	 */
	public static int counter;

	/**
	 * Ticks since the last button press, reset by cMS and by each press handler and wrapping after
	 * 600; butko compares it with Ybut.
	 */
	public int but;
	
	/**
	 * True while a press for the Coordinate overlay is held, so that a drag only resizes the
	 * rectangle and does not move its origin.
	 */
	private boolean Coord;

	public int screenX = 0;

	public int screenY = 0;

	public boolean Coordinate = false;
	
	public boolean iVOpen = true;
	
	/**
	 * Logical position of the last press, saved by pointerPressed.
	 */
	public int FLINGX;
	public int FLINGY;
	/**
	 * Setting this to 1 asks for one vibration on the next AutoEvent pass, which resets it to 0;
	 * the vibration happens only when iVOpen is true.
	 */
	public int ivibrator = 0;
	/**
	 * Ticks a pressed button stays drawn before its action runs: with 5, the action fires on the
	 * sixth tick after the press, because butko needs but > 5.
	 */
	public int Ybut = 5;
	

	
	/**
	 * Count level completions, game overs and pauses as cSS shows each overlay; run calls
	 * iMain.mie(2) when jishiq reaches 3, shibai 5 or zanting 3, and then resets that counter.
	 */
	public int  jishiq;	
	public int  shibai;	
	public int	zanting;	
	
	/**
	 * Images for the current screen, replaced as a whole by cMS and cSS; what each index means
	 * depends on which screen loaded the array.
	 */
	public static Bitmap bitmap[];
	

	public int font;

	public GameSound iSound;

	/**
	 * Set by DoPauseApp and cleared by DOResume; while it is true, run skips AutoEvent but keeps
	 * redrawing.
	 */
	public boolean laidianhua = false;

	private boolean iStopped = false;

	/**
	 * Handshake with onDraw: run clears it and posts an invalidate, and onDraw sets it after
	 * drawing, so the game thread never gets ahead of the UI thread by more than one frame.
	 */
	private boolean iPainCycle = false;

	private long lastTime = 0;

	/**
	 * Minimum length of one loop pass in milliseconds; run sleeps for whatever part of it drawing
	 * and logic did not use.
	 */
	private long nSleep = 30;

	private long waitTime;

	public boolean iPlayerOpen = false;

	public boolean iPoolOpen = false;

	/**
	 * iG is the view's canvas for the current onDraw call and is valid only during that call; gr
	 * draws into image, the offscreen frame that suof scales onto iG.
	 */
	public Canvas iG;

	public Canvas gr;
	
	public Bitmap yind;

	
	public int yinInde;
	/**
	 * Music track last chosen through qinko; it starts at -1, so the first qinko call always
	 * differs from it and starts music.
	 */
	public int shengyin=-1;
	
	
	public Gameplay gameplay;


	/**
	 * Origin (zx, zy) and size (zk, zg) of the rectangle shown by the Coordinate overlay, taken
	 * from a press and the drag that follows it.
	 */
	private int zx, zy, zk, zg;

	boolean isRecord = false;

	public Bitmap image;

	public static Paint iPaint;
	
	public MainActivity iMain;
	private GT iDraw;
	

	
	
	/**
	 * A 3x7 unlock grid, where 0 means playable; at first only the first cell is open. LVdex gives
	 * the level number for each cell (0 to 20), and str gives the one-based label drawn on it.
	 */
	public int [][] locked={{0, 1, 1, 1, 1, 1, 1},
			 			 {1, 1, 1, 1, 1, 1, 1},
			 			 {1, 1, 1, 1, 1, 1, 1}};
	public int [][] LVdex={{0, 1, 2, 3, 4, 5, 6},
						   {7, 8, 9, 10, 11, 12, 13},
						   {14, 15, 16, 17, 18, 19, 20}};
	
	
	public String [][]str={{"01","02","03","04","05","06","07"},
					       {"08","09","10","11","12","13","14"},
					       {"15","16","17","18","19","20","21"}};
	
	/**
	 * Turns on anti-aliasing and bitmap filtering for the scaled blit done in suof.
	 */
	public static PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
	/**
	 * Rebuilt by suof on every frame; TouchX and TouchY read its scale factors to map touches back
	 * to logical coordinates.
	 */
	public Matrix matrix = new Matrix();
	
	/**
	 * Offset added to a raw touch position before it is divided by the scale; nothing in this
	 * class changes it from (0, 0).
	 */
	public PointF mapTL = new PointF();
	
	
	
	public float scaleWidth;
	
	public float scaleHeight;

	
	/**
	 * Pressed flags for on-screen buttons: 0 and 7 are the two menu start buttons, 3 is resume, 4
	 * is the exit or back button shared by two overlays, 5 is retry and 6 is next. Index 2 guards
	 * the level grid.
	 */
	boolean [] button=new boolean[8];
	
	
	/**
	 * Moves the paired buttons toward the centre: the left one sits at 115+80 = 195 and the right
	 * one at 510-80 = 430.
	 */
	int buttonInset=80;
	
	
	public Vibrator vibrator;
	
	

	/**
	 * Scales the finished 800x480 frame by the display ratios and draws it onto iG. It needs iG to
	 * be set, so only onDraw calls it. A 1280x720 display, for example, gives scales of 1.6 and
	 * 1.5.
	 */
	public void suof(Bitmap bmp){
		matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		iG.setDrawFilter(pfd);
		iG.drawBitmap(bmp, matrix, null);
	}
	
	
	/**
	 * The scale factors come from the real display size, for example 1280/800 = 1.6. iSound must
	 * exist before kong runs, since kong calls into it. Saved progress is loaded last, over the
	 * default locked grid.
	 */
	public maincanvas(Context context, int aDisplayWidth, int aDisplayHeight) {
		super(context);
		scaleWidth=(float) aDisplayWidth/SCREEN_W;
		scaleHeight=(float) aDisplayHeight/SCREEN_H;
		setFocusableInTouchMode(true);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		iStopped = false;
		setFocusable(true);
		iMain = (MainActivity)context;
		iPaint = new Paint();
		iPaint.setAntiAlias(true);
		iPaint.setTextSize(24f);
		
		// Width, in pixels at text size 24, of one wide glyph, measured with iPaint.
		font = (int)iPaint.measureText("中");
		
		iDraw = new GT(this);
		
		iSound = new GameSound(this);
		
		cMS(GAME_LOGO);

		doThreadStart();
		
		
		
		image = Bitmap.createBitmap(SCREEN_W, SCREEN_H, Bitmap.Config.ARGB_8888);
		gr = new Canvas();
		gr.setBitmap(image);
		
		gr.drawBitmap(image, 0, 0, iPaint);
		
		Hero.init();
		// Both sound flags are still false here, so music and effects stay off until updataLOGO
		// turns them on.
		kong(iPlayerOpen, iPoolOpen, iVOpen);
		// isHaveRecords sets isRecord; with no stored record, locked keeps its default and only
		// the first level is playable.
		isHaveRecords();
		if (isRecord) {
			loadRoleData();
		}
	}

	
	
	/**
	 * Resets but and counter so that logo timing and button delays start fresh on every screen,
	 * then loads that screen's images. qinko(0) and qinko(1) pick the music track. For GAME_game,
	 * gameplay is cleared before cSS, and a new Gameplay is built last, so paint and AutoEvent,
	 * which check for null, skip it while it is being replaced. GAME_Loding has no case and keeps
	 * the current bitmaps.
	 */
	public void cMS(int id) {
		mainState = id;
		but = 0;
		counter = 0;
		GT.Txiao=false;
		switch (mainState) {
			case GAME_LOGO:
			{
				// Only index 0 is filled for the logo; the other slots stay null.
				bitmap = new Bitmap[11];
				bitmap[0] = GT.Imagecreate("menu/as0.jpg");
			}
			break;
		case GAME_Menu:
					qinko(0);
					gameplay = null;
					 bitmap = new Bitmap[11];
					 bitmap[0] = GT.Imagecreate("menu/as0.jpg");
						
					 // Loads as1.png to as10.png into indices 1 to 10; drawMenu picks the normal
					 // or pressed image from pairs of these.
					 for (int i = 1; i < bitmap.length; i++) {
						 bitmap[i] = GT.Imagecreate("menu/as"+i+".png");
					 }
			break;
		case GAME_level:
					qinko(0);
					 // Indices 1 to 3 are the open cell, the locked cell and the digit strip used
					 // by DrawLeve.
					 bitmap = new Bitmap[6];
					 bitmap[0] = GT.Imagecreate("menu/aleve0.jpg");
					 for (int i = 1; i < 4; i++) {
						 bitmap[i] =  GT.Imagecreate("menu/aleve"+i+".png");
					 }
					 bitmap[4] = GT.Imagecreate("menu/as7.png");
					 bitmap[5] = GT.Imagecreate("menu/as8.png");
			break;
			
		case GAME_game:
			qinko(1);
			gameplay=null;
			cSS(S_MainGame);
			gameplay = new Gameplay(this);
			break;
		}
		GT.reSetAlphaTransition();
	}

	
	
	
	
	
	
	/**
	 * Each overlay raises its own counter, which run watches, and loads its own images. S_MainGame
	 * has no case, so resuming play only changes subState and leaves the bitmap array as it is.
	 * subState is set after the images are in place.
	 */
	public void cSS(int iID) {
		switch (iID) {
		case S_MENU_X:
			zanting++;
			bitmap = new Bitmap[5];
			for (int i = 0; i < bitmap.length; i++) {
				bitmap[i] = GT.Imagecreate("apause"+i+".png");
			}
			break;
		case S_MENU_OVe:
			shibai++;
			bitmap = new Bitmap[10];
			// MOshi 0 is level mode: a plain game-over image and nothing saved. In the other mode,
			// FUmo is compared with the best score; for example, FUmo 350 against zuigao 300 shows
			// the new-record image, sets zuigao to 350 and saves it.
			if (Hero.MOshi==0) {
				bitmap[0] = GT.Imagecreate("agameover.png");
			}else {
				if (Hero.FUmo>Hero.zuigao) {
					bitmap[0] = GT.Imagecreate("anewrecord.png");
				}else {
					bitmap[0] = GT.Imagecreate("agameover.png");
				}
				if (Hero.FUmo>Hero.zuigao) {
					Hero.zuigao=Hero.FUmo;
				}
				saveRoleData();
			}
			bitmap[1] = GT.Imagecreate("aretry.png");
			bitmap[2] = GT.Imagecreate("aretry2.png");
			bitmap[3] = GT.Imagecreate("apause0.png");
			bitmap[4] = GT.Imagecreate("apause1.png");
			bitmap[5] = GT.Imagecreate("ayourscore.png");
			bitmap[6] = GT.Imagecreate("abestscore.png");
			bitmap[7] = GT.Imagecreate("am.png");
			break;
		case S_MENU_KO:
			jishiq++;
			bitmap = new Bitmap[5];
			bitmap[0] = GT.Imagecreate("alvcomplete.png");
			bitmap[1] = GT.Imagecreate("anext.png");
			bitmap[2] = GT.Imagecreate("anext2.png");
			bitmap[3] = GT.Imagecreate("apause0.png");
			bitmap[4] = GT.Imagecreate("apause1.png");
			break;
		}
		subState = iID;
	}

		private void drawLOGO(Canvas canvas){
			GT.drawImage(canvas, bitmap[0],0,0,0);
		}
		
		/**
		 * Tiles the image 4x4 in steps of 214 and 120, covering 856x480, which fills the 800x480
		 * frame.
		 */
		private void Dhei(Canvas canvas,Bitmap bit,Paint pat ) {
			
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					GT.drawImage(canvas, bit, 0+214*i, 0+120*j, 0, pat);
				}
			}
			
			
		}
		/**
		 * Once the logo has shown for more than 10 ticks, turns music and effects on, keeps the
		 * current vibration setting and opens the menu.
		 */
		private void updataLOGO(){
			if (counter>10) {
				iPlayerOpen = true;
				iPoolOpen = true;
				kong(iPlayerOpen, iPoolOpen, iVOpen);
				cMS(GAME_Menu);
			}
		}
		/**
		 * Ignores taps while one of the start buttons is already pressed. Each start button plays
		 * sound 0, marks itself pressed and restarts but; updataMenu acts on it later.
		 */
		private void pointerMenu(int x ,int y){
			if (!button[0] && !button[1] && !button[7]) {
				if(GT.fang(x, y, 648, 26, 47, 47))
				{
					AdArcher.onShowHighScore();
					if(iPlayerOpen)
					{
						
					}
				}
				if(GT.fang(x, y, 719, 26, 47, 47))
				{
					AdArcher.moreGame();
				}
				if(GT.fang(x, y, 115+buttonInset, 290, 167, 68))
				{	Tixao(0);
					button[0]=true;
					but = 0;
					
				}
				if(GT.fang(x, y, 510-buttonInset, 290, 167, 68))
				{
					Tixao(0);
					button[7]=true;
					but = 0;
				}
			}
		}
		
		/**
		 * True once more than Ybut ticks have passed since the last press.
		 */
		public boolean butko(){
			
			return but>Ybut;
		}
		
		/**
		 * Button 0 starts level mode and opens the level grid. Button 7 starts the other mode
		 * directly in a game.
		 */
		private void updataMenu(){
			if (button[0]&&butko()) {
				button[0]=false;
				Hero.MOshi=0;
				cMS(GAME_level);
				
				AdArcher.showPopUp();
			}
			if (button[7]&&butko()) {
				button[7]=false;
				Hero.MOshi=1;
				// Mode 1 starts the game with a random map taken from getRandEx(21, 23) instead
				// of a chosen level.
				Hero.level=GT.getRandEx(21, 23);
				cMS(GAME_game);
				AdArcher.checkActive(); 
				
			}
			
		}
		/**
		 * Each icon and button picks between two images depending on its flag, for example 5 or 6
		 * for start button 0.
		 */
		private void drawMenu(Canvas canvas){
			GT.drawImage(canvas, bitmap[0],0,0,0);
			GT.drawImage(canvas, bitmap[ iPlayerOpen?2:1],638,26,0);
			GT.drawImage(canvas, bitmap[iPoolOpen?4:3],719,26,0);
			
			GT.drawImage(canvas, bitmap[!button[0]?5:6],115+buttonInset,290,0);
			GT.drawImage(canvas, bitmap[!button[7]?9:10],510-buttonInset,290,0);
			
		
			
		}
		
		

		
		
		private void DrawLeve(Canvas canvas){
			GT.drawImage(canvas, bitmap[0],0,0,0);
			int x=77;
			int y=85;
			int w=95;
			int h=100;
			for (int i = 0; i < locked.length; i++) {
				for (int j = 0; j < locked[i].length; j++) {
					// In locked, 0 marks an unlocked level, drawn with its number; 1 draws the locked
					// image. Cell (i,j) sits at (77+95j, 85+100i), so (1,2) is at (267,185).
					if (locked[i][j]==0) {
						GT.drawImage(canvas, bitmap[1], j*w+x, i*h+y,0);
						GT.drawNumber(canvas, bitmap[3], str[i][j], j*w+x+18, i*h+y+8);
						}else {
						GT.drawImage(canvas, bitmap[2], j*w+x, i*h+y,0);
						}
				}
			}
		}
		
		private void RUnLeve(){}
		
		/**
		 * Uses the same grid as DrawLeve, with 86x86 boxes at (77+95j, 85+100i). Any cell plays
		 * sound 0, but only an open cell sets Hero.level from LVdex and starts the game;
		 * Hero.level is set before cMS, so it is already in place when Gameplay is built.
		 */
		private void pointerLeve(int x ,int y){
			if (!button[2]) {
				int tx=77;
				int ty=85;
				int tw=95;
				int th=100;
				for (int i = 0; i < locked.length; i++) {
					for (int j = 0; j < locked[i].length; j++) {
						if(GT.fang(x, y, tx+j*tw, ty+i*th, 86, 86))
						{
							Tixao(0);
							if (locked[i][j]==0) {
								Hero.level=LVdex[i][j];
								cMS(GAME_game);
								AdArcher.checkActive(); 
							}
						}
					}
				}
			}
		}
	public void Go(){
		
		// Unlocks the level after the current one. Level 4 unlocks LVdex 5, cell (0,5). When
		// level+1 matches no entry, nothing unlocks but the data is still saved.
		int th=Hero.level+1;
		for (int i = 0; i < LVdex.length; i++) {
			for (int j = 0; j < LVdex[i].length; j++) {
				if (LVdex[i][j]==th&&locked[i][j]==1) {
					locked[i][j]=0;
				}
			}
		}
		saveRoleData();
	}
	
	
		
		
		private void lodin(Canvas canvas){
		}
	
		private void lodrun(){
		}
	
		/**
		 * In the game, the play field is drawn first and the active overlay second, so the overlay
		 * sits on top of it.
		 */
		private void paint(Canvas canvas)
		{
			switch(mainState){
		case GAME_LOGO:drawLOGO(canvas);
			break;
		case GAME_Menu:drawMenu(canvas);
			break;
		case GAME_level:cMS(GAME_level);
		DrawLeve(canvas);
			break;
		case GAME_Loding:lodin(canvas);
			break;
			
		case GAME_game: {
			
			if (gameplay != null) {
				gameplay.paint(canvas);
			}
			if (subState == S_MENU_KO) {
				drawKO(canvas);
			}
			if (subState == S_MENU_OVe) {
				drawOVe(canvas);
			}
			if (subState == S_MENU_X) {
				drawMENUX(canvas);
			}
		}
			break;
			
		default:
			break;
		}
		}
			
			
			/**
			 * Covers the frame with gameplay.Image[6] before the panel. The title is centred by
			 * its own width, and the 161-pixel next button sits at (800-161)/2 = 319.
			 */
			private void drawKO(Canvas canvas){
				if(gameplay!=null)
				{
					
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 4; j++) {
							GT.drawImage(canvas, gameplay.Image[6],    0+214*i,  0+120*j, 0);
						}
					}
					
					
					GT.drawImage(canvas, bitmap[0],(SCREEN_W-bitmap[0].getWidth())/2,82,0);
					
					GT.drawImage(canvas, bitmap[!button[6]?1:2],(SCREEN_W-161)/2,236,0);
				}
			}
			/**
			 * Button 4 is tested as well, so a press already held on the shared button blocks this
			 * one.
			 */
			private void pointerKO(int x , int y){
				if (!button[6]&&!button[4]) {
					if (GT.fang(x, y, (SCREEN_W-161)/2,236, 161, 59)) {
						Tixao(0);
						button[6]=true;
						but = 0;
					}
				}
			}
			
			/**
			 * After the press delay, goes back to the level grid.
			 */
			private void updataKO(){
				if (button[6]&&butko()) {
					button[6]=false;
					cMS(GAME_level);
					AdArcher.showPopUp();
				
					}
				}
			
			/**
			 * Level mode shows only retry and back. The other mode also shows this run's distance
			 * and the best one, and calls AdArcher.submitVipScore on each frame the overlay is
			 * drawn.
			 */
			private void drawOVe(Canvas canvas){
				if(gameplay!=null)
				{
					
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 4; j++) {
							GT.drawImage(canvas, gameplay.Image[6],    0+214*i,  0+120*j, 0);
						}
					}
					GT.drawImage(canvas, bitmap[0],(SCREEN_W-bitmap[0].getWidth())/2,82,0);
				if (Hero.MOshi==0)
				{
					GT.drawImage(canvas, bitmap[!button[5]?1:2],510-buttonInset,280,0);
					GT.drawImage(canvas, bitmap[!button[4]?3:4],115+buttonInset,280,0);
				} else {
					GT.drawImage(canvas, bitmap[5],234,163,0);
					
					GT.AAdrawNumber(canvas, bitmap[7], Hero.FUmo+"m", 381, 161);
					AdArcher.submitVipScore(Hero.FUmo);
					
					
					GT.drawImage(canvas, bitmap[6],236,216,0);
					
					GT.AAdrawNumber(canvas, bitmap[7], Hero.zuigao+"m", 381, 212);
					
					GT.drawImage(canvas, bitmap[!button[5]?1:2],510-buttonInset,280,0);
					GT.drawImage(canvas, bitmap[!button[4]?3:4],115+buttonInset,280,0);
					
					
				}
			
				}
			}
			/**
			 * Retry is the right button at (430, 280) and back is the left one at (195, 280), each
			 * 161x59.
			 */
			private void pointerOVe(int x , int y){
				if (!button[5]&&!button[4]) {
					if (GT.fang(x, y, 510-buttonInset,280, 161, 59)) {
						Tixao(0);
						button[5]=true;
						but = 0;
					}
					if (GT.fang(x, y, 115+buttonInset,280, 161, 59)) {
						Tixao(0);
						button[4]=true;
						but = 0;
					}
				}
				
			}
			
			/**
			 * Retry rebuilds the game with the same Hero.level. Back returns to the level grid in
			 * level mode and to the menu otherwise.
			 */
			private void updataOVe(){
				
				if (button[5]&&butko()) {
					button[5]=false;
					AdArcher.checkActive(); 
					cMS(GAME_game);
				}
				if (button[4]&&butko()) {
					button[4]=false;
					AdArcher.showPopUp();
					
					if (Hero.MOshi==0) {
						cMS(GAME_level);
					}else {
						cMS(GAME_Menu);
					}
				}
				}
				
			
			
			
			/**
			 * Resume sits at (319, 236) and exit at (319, 331), matching where drawMENUX draws
			 * them.
			 */
			private void pointerMENUX(int x , int y){
				if (!button[3]&&!button[4]) {
					if (GT.fang(x, y, (SCREEN_W-161)/2,236, 161, 59)) {
						Tixao(0);
						button[3]=true;
						but = 0;
					}
					if (GT.fang(x, y, (SCREEN_W-161)/2,331, 161, 59)) {
						Tixao(0);
						button[4]=true;
						but = 0;
					}
				}
			}
			
			/**
			 * Resume only puts subState back to play, so the running Gameplay continues where it
			 * stopped.
			 */
			private void updataMENUX(){
				if (button[3]&&butko()) {
					button[3]=false;
					cSS(S_MainGame);
				}
				if (button[4]&&butko()) {
					button[4]=false;
					if(button==null){
						cMS(GAME_level);
						AdArcher.showPopUp();
					}
					else{
						cMS(GAME_Menu);
						AdArcher.showAd();
					}
				
				}
			}
			
			
			
			
			
			
			/**
			 * The title uses bitmap[4]; resume uses 2 or 3 and exit uses 0 or 1 depending on the
			 * pressed flags.
			 */
			private void drawMENUX(Canvas canvas){
				if(gameplay!=null){
					
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 4; j++) {
							GT.drawImage(canvas, gameplay.Image[6], 0+214*i,  0+120*j, 0);
						}
					}
					
					GT.drawImage(canvas, bitmap[4],(SCREEN_W-bitmap[4].getWidth())/2,82,0);
					GT.drawImage(canvas, bitmap[!button[3]?2:3],(SCREEN_W-161)/2,236,0);
					GT.drawImage(canvas, bitmap[!button[4]?0:1],(SCREEN_W-161)/2,331,0);
				}
			}
			
	
	
	
	
	
	
	/**
	 * One logic tick for the current state. In the game, only S_MainGame advances gameplay, so the
	 * field is frozen while an overlay is up.
	 */
	private void AutoEvent()
	{
		
		
		switch (mainState){
		
		case GAME_LOGO:updataLOGO();
		break;
		case GAME_Menu:updataMenu();
		break;
		case GAME_level:RUnLeve();
		break;
		case GAME_Loding:lodrun();
		break;
		case GAME_game:
			switch (subState) {
			case S_MainGame:
				if (gameplay != null) {
					gameplay.Run();
				}
			break;
			case S_MENU_KO:
				updataKO();
				break;
			case S_MENU_OVe: 
				updataOVe();
				break;
			case S_MENU_X:
				updataMENUX();
				break;
					
			}
			break;
		}
		if (ivibrator==1) {
			ivibrator=0;
			
				if (iVOpen) {
					// Waits 10 ms, vibrates for 100 ms, pauses 20 ms, then vibrates for 200 ms; -1
					// means the pattern plays once.
					vibrator.vibrate(new long[]{10,100,20,200}, -1);
				}
				
			
		}
		
		
		
	}

	private void doThreadStart() {
		new Thread(this).start();
	}

	/**
	 * The view leaves its window when the activity is destroyed; the game thread ends then.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		iStopped = true;
	}

	/**
	 * The loop runs until onDetachedFromWindow sets iStopped. Any exception from sleeping is
	 * swallowed, and the loop goes on.
	 */
	public void run() {
		while (!iStopped) {
			if (!laidianhua) {
				AutoEvent();
			}
			
			// These checks run even while paused, but the counters only change when overlays open.
			if (jishiq==3) {
				iMain.mie(2);
				jishiq=0;
			}
			if (zanting==3) {
				iMain.mie(2);
				zanting=0;
			}
			if (shibai==5) {
				iMain.mie(2);
				shibai=0;
			}
			// Both counters wrap after 600, so every comparison against them stays within 0 to
			// 600.
			but++;
			if (but>600) {
				but = 0;
			}
			counter++;
			if (counter > 600) {
				counter = 0;
			}
			try {
				iPainCycle = false;
				postInvalidate();
				// The thread stays in this loop until onDraw runs on the UI thread or the view
				// leaves its window.
				while (!iPainCycle && !iStopped) {
					Thread.sleep(5);
				}

				// lastTime is taken after the previous sleep, so waiting for onDraw counts toward
				// the frame. For example, if 12 ms have passed, the thread sleeps 30 - 12 = 18 ms.
				if (lastTime == 0) {
					lastTime = System.currentTimeMillis();
				} else {
					waitTime = System.currentTimeMillis() - lastTime;
					if (waitTime < nSleep) {
						Thread.sleep(nSleep - waitTime);
					}
					lastTime = System.currentTimeMillis();
				}
			} catch (Exception e) {

			}

		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Asks for a garbage collection when free heap drops under 420,000 bytes.
		if (Runtime.getRuntime().freeMemory() < 420 * 1000) {
			System.gc();
		}
		// iG must be set before suof uses it. The game is drawn offscreen into gr and then scaled,
		// and iPainCycle is set last to let the game thread continue.
		iG = canvas;
		paint(gr);
		
		
		
		// Debug overlay: prints the origin and size of the dragged rectangle and outlines it.
		if (Coordinate) {
			GT.setColor(255, 255, 255);
			GT.drawString(gr, "坐标显示" + "X=" + zx + "Y=" + zy + "K=" + zk
					+ "G=" +  zg, 0, 0, 0);
			
			GT.drawRect(gr, zx, zy, zk, zg);
		}
		suof(image);
		iPainCycle = true;
	}

	
	
	
	
	/**
	 * Only the first call pauses the game, so repeated calls do not stop the music twice.
	 */
	public void DoPauseApp() {
		if (!laidianhua) {
			laidianhua = true;
			stopMusic();
		}
	}

	/**
	 * Clears the pause and switches music and effects back on according to their flags.
	 */
	public void DOResume() {
		if (laidianhua) {
			laidianhua = false;
		}
		if (iPlayerOpen) {
			iSound.setStopped(false);
			startMusic();
		}
		if (iPoolOpen) {
			iSound.setClosed(false);
		}
		startMusic();
	}

	
	public void stopMusic() {
		if (iPlayerOpen) {
			iSound.setStopped(true);
			startMusic();
		}
		if (iPoolOpen) {
			iSound.setClosed(true);
		}
	}

	/**
	 * Restarts music only when the track changes; going from the menu to the level grid keeps
	 * track 0 playing, while entering a game switches to 1.
	 */
	public void qinko(int arg) {
		if (shengyin != arg) {
			shengyin = arg;
			kaiqi();
		}
	}
	
	/**
	 * Plays the selected track only when music is on.
	 */
	public void kaiqi() {
		if (iPlayerOpen) {
			iSound.PlaySoundX(shengyin);
		}
	}
	
	/**
	 * Plays effect arg only when effects are on.
	 */
	public void Tixao(int arg) {
		if (iPoolOpen) {
			iSound.PlaySound(arg);
			
		}
	}
	
	
	
	
	/**
	 * A true iPlayerOpen turns music on and a true iPoolOpen turns sound effects on; Tixao and
	 * kaiqi play only when the matching flag is true.
	 */
	public void kong(boolean playerOpen, boolean poolOpen, boolean vOpen) {
		iPlayerOpen = playerOpen;

		iPoolOpen = poolOpen;
		
		iVOpen = vOpen;
		if (iPlayerOpen) {
			iSound.setStopped(false);
			startMusic();
		} else {
			iSound.setStopped(true);
			startMusic();
		}
		if (iPoolOpen) {
			iSound.setClosed(false);
		} else {
			iSound.setClosed(true);
		}
	}

	
	public void startMusic() {
			kaiqi();
	}

	
	/**
	 * Maps a raw x coordinate to logical space by dividing by the x scale; with scale 1.6, a touch
	 * at 640 gives 400. The raw value is cut to a whole pixel first.
	 */
	public float TouchX(MotionEvent event, int t) {
		float DraX = (int) event.getX(t);
		float f[] = new float[9];
		matrix.getValues(f);
		return (mapTL.x + DraX) / f[Matrix.MSCALE_X];
	}

	/**
	 * Same as TouchX, for the y axis.
	 */
	public float TouchY(MotionEvent event, int t) {
		float DraY = (int) event.getY(t);
		float f[] = new float[9];
		matrix.getValues(f);
		return (mapTL.y + DraY) / f[Matrix.MSCALE_Y];
	}
	
	
	/**
	 * The action is compared without masking, so pointer-down and pointer-up events of extra
	 * fingers reach none of these cases. playTouch still sees every event for in-game controls.
	 * Returning true keeps the rest of the gesture coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed((int) TouchX(event, 0), (int) TouchY(event, 0));
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased((int) TouchX(event, 0), (int) TouchY(event, 0));
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged((int) TouchX(event, 0), (int) TouchY(event, 0));
			break;
		default:
			
			break;
		}
		playTouch(event);
		return true;
	}
	/**
	 * Keeps the low byte of the action and folds it mod 5: ACTION_POINTER_DOWN (5) becomes 0,
	 * matching ACTION_DOWN, and ACTION_POINTER_UP (6) becomes 1, matching ACTION_UP. Move stays 2.
	 */
	private int getAction(int eventaction)
	{
		
		int action=(eventaction & 0xff);
		return action%5;
	}
	
	/**
	 * With one finger, a press goes to gameplay, and a lift releases all four controls by clearing
	 * their held flags and owning pointer ids.
	 */
	private void dian1(MotionEvent e){
		int eventaction = e.getAction();
		int pointerX = (int) TouchX(e, 0);
		int pointerY = (int) TouchY(e, 0);
		switch (getAction(eventaction))
		{
		case MotionEvent.ACTION_DOWN:
			if (gameplay != null) {
				gameplay.pointerPressed(pointerX, pointerY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (gameplay != null) {
				gameplay.controls[0][3]=0;
				gameplay.controls[0][4]=-1;
				gameplay.controls[1][3]=0;
				gameplay.controls[1][4]=-1;
				gameplay.controls[2][3]=0;
				gameplay.controls[2][4]=-1;
				gameplay.controls[3][3]=0;
				gameplay.controls[3][4]=-1;
			}
			break;
		}
	}
	/**
	 * For every pointer, a down-type action tries to claim the control under it. When
	 * gameplay.caok() is true, only controls 0 and 2 are live, with 185-pixel boxes starting 50
	 * before their anchors; otherwise all four are live, with 145-pixel boxes starting 30 before.
	 * A control anchored at (100, 380) in the second layout covers 70 to 215 across. Controls 1
	 * and 3 exclude each other.
	 */
	private void dian2(MotionEvent e){
		int eventaction = e.getAction();
		for (int i = 0; i < e.getPointerCount(); i++) {
			int pointerX = (int) TouchX(e, i);
			int pointerY = (int) TouchY(e, i);
			switch (getAction(eventaction))
			{
			case MotionEvent.ACTION_DOWN:
				if (!gameplay.Beganto&&!gameplay.failure&&!gameplay.victory) {
					if (gameplay.caok()) {
						// In controls, column 3 is the held flag and column 4 the owning pointer id,
						// or -1 when free. Controls 0 and 2 record which finger holds them so a
						// later pointer-up can release just that one.
						if (GT.fang(pointerX, pointerY, gameplay.controls[0][1]-50,gameplay.controls[0][2]-50,185, 185)) {
							if (gameplay.controls[0][4]==-1&&gameplay.controls[0][3]==0) {
								if (!gameplay.role().tiaoyue) {
									gameplay.controls[0][3]=1;
									gameplay.controls[0][4]=e.getPointerId(i);
								}
							}
							
						} else if (GT.fang(pointerX, pointerY, gameplay.controls[2][1]-50,gameplay.controls[2][2]-50, 185, 185)) {
							if (gameplay.controls[2][4]==-1&&gameplay.controls[2][3]==0) {
							gameplay.controls[2][3]=1;
							gameplay.controls[2][4]=e.getPointerId(i);
							}
						}
					}else{
						if (GT.fang(pointerX, pointerY, gameplay.controls[0][1]-30,gameplay.controls[0][2]-30,145, 145)) {
							if (gameplay.controls[0][4]==-1&&gameplay.controls[0][3]==0) {
								if (!gameplay.role().tiaoyue) {
									gameplay.controls[0][3]=1;
									gameplay.controls[0][4]=e.getPointerId(i);
								}
							}
						} else if (GT.fang(pointerX, pointerY, gameplay.controls[2][1]-30,gameplay.controls[2][2]-30, 145, 145)) {
							if (gameplay.controls[2][4]==-1&&gameplay.controls[2][3]==0) {
							gameplay.controls[2][3]=1;
							gameplay.controls[2][4]=e.getPointerId(i);
							}
						} else if (GT.fang(pointerX, pointerY, gameplay.controls[1][1]-30,gameplay.controls[1][2]-30, 145, 145)) {
							if (gameplay.controls[1][4]==-1&&gameplay.controls[1][3]==0) {
								if (gameplay.controls[3][3]!=1) {
									gameplay.controls[1][3]=1;
								}
							}
							
						} else if (GT.fang(pointerX, pointerY, gameplay.controls[3][1]-30,gameplay.controls[3][2]-30, 145, 145)) {
							if (gameplay.controls[3][4]==-1&&gameplay.controls[3][3]==0) {
								if (gameplay.controls[1][3]!=1) {
									gameplay.controls[3][3]=1;
								}
							}
						}
					}
					gameplay.Jhp(pointerX, pointerY);
				}
				
				break;
			case MotionEvent.ACTION_UP:
				// Only the finger that is lifted lets go of the direction under it.
				if (!gameplay.caok() && i == e.getActionIndex()) {
					if (GT.fang(pointerX, pointerY, gameplay.controls[1][1]-30,gameplay.controls[1][2]-30, 145, 145)) {
						gameplay.controls[1][3]=0;
						gameplay.controls[1][4]=-1;
					}else if (GT.fang(pointerX, pointerY, gameplay.controls[3][1]-30,gameplay.controls[3][2]-30, 145, 145)) {
						gameplay.controls[3][3]=0;
						gameplay.controls[3][4]=-1;
					}
				}
			}
		}
		// Pointer-up events for index 0 (ACTION_POINTER_UP) and index 1 (the same code with 1 in
		// the index bits, 262) release control 0 or 2 when its stored pointer id equals that
		// index; other indices are not checked here.
		if (eventaction==MotionEvent.ACTION_POINTER_UP) {
			if (gameplay.controls[0][4]!=-1&&gameplay.controls[0][4]==0) {
				gameplay.controls[0][3]=0;
				gameplay.controls[0][4]=-1;
			}else if (gameplay.controls[2][4]!=-1&&gameplay.controls[2][4]==0) {
				gameplay.controls[2][3]=0;
				gameplay.controls[2][4]=-1;
			}
		}else if (eventaction==(MotionEvent.ACTION_POINTER_UP|(1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT))) {
			if (gameplay.controls[0][4]!=-1&&gameplay.controls[0][4]==1) {
				gameplay.controls[0][3]=0;
				gameplay.controls[0][4]=-1;
			}else if (gameplay.controls[2][4]!=-1&&gameplay.controls[2][4]==1) {
				gameplay.controls[2][3]=0;
				gameplay.controls[2][4]=-1;
			}
		}
	}
	/**
	 * Only active play uses the control handlers: one finger goes to dian1, and more than one goes
	 * to dian2 once gameplay exists.
	 */
	private void playTouch(MotionEvent e) {
		int count=e.getPointerCount();
		switch(mainState)
		{
		case GAME_game:
			switch(subState)
			{
			case S_MainGame:
				if (count==1) {
					dian1(e);
				}else if (gameplay != null) {
					dian2(e);
				}
				break;
			}
			break;
		}
	}

	






	/**
	 * Ends the overlay press, so the next press starts a new rectangle.
	 */
	private void pointerReleased(int x, int y) {
		if (Coordinate) {
			Coord = false;
		}
		switch (mainState) {
		case GAME_game:
			switch (subState) {
			case S_MainGame:
				break;
			}
			break;
		}

	}

	/**
	 * The overlay size is the drag minus the origin; a press at (100, 50) dragged to (260, 130)
	 * gives 160x80. During play, the drag is passed to gameplay as well.
	 */
	private void pointerDragged(int x, int y) {
		if (Coordinate) {
			zk = x - zx;
			zg = y - zy;
		}
		switch (mainState) {
		case GAME_game:
			switch (subState) {
			case S_MainGame:
				if (gameplay != null) {
					gameplay.pointerDragged(x, y);
				}
				break;
			}
			break;
		}
	}

	/**
	 * Sends menu, level-grid and overlay taps to their handlers. Taps during play are left to
	 * playTouch.
	 */
	private void pointerPressed(int x, int y) {
		FLINGX = x;
		FLINGY = y;
		if (Coordinate && !Coord) {
			zx = x;
			zy = y;
			Coord = true;
		}
		switch (mainState) {
		case GAME_Menu:
			pointerMenu(x, y);
			break;
			

		case GAME_level:
			pointerLeve(x,y);
			break;

		case GAME_game:
			switch (subState) {
				case S_MainGame:
					break;
					case S_MENU_X:
						pointerMENUX(x,y);
					break;
					case S_MENU_KO:
					pointerKO(x,y);
					break;
					case S_MENU_OVe:
					pointerOVe(x,y);
					break;		
					}
			break;
		}

	}
	/**
	 * Sets isRecord when the store holds at least one record. On an exception, isRecord stays as
	 * it was and only a message is printed.
	 */
	public void isHaveRecords(){
		 try {
			    RecordStore rs = RecordStore.openRecordStore("datafemsRs2", true);
				if (rs.getNumRecords()>0) {
					isRecord = true;

				}else {
					
					isRecord = false;
				}
				rs.closeRecordStore();
	        } catch (Exception e) {
				System.out.println("判断错误");
			}
		
	}
	
	 /**
	  * Reads record 1 in the order saveRoleData writes it. Exceptions are swallowed, so a read
	  * that fails partway keeps the cells already read and leaves the rest, and zuigao, unchanged.
	  */
	 public void loadRoleData() {
	        try {
	    	    RecordStore rs = RecordStore.openRecordStore("datafemsRs2", true);
				if (rs.getNumRecords()>0) {
				byte data[] = rs.getRecord(1);
	            ByteArrayInputStream bais = new ByteArrayInputStream(data);
	            DataInputStream dis = new DataInputStream(bais);
	            for (int i = 0; i <locked.length; i++) {
	            	for (int j = 0; j < locked[i].length; j++) {
	            		locked[i][j]=dis.readInt();
					}
				}
	            Hero.zuigao=dis.readInt();
	            dis.close();
	            bais.close();
		        }
				rs.closeRecordStore();
	        } catch (Exception e) {}
	    }
	    /**
	     * Overwrites record 1 when the store already holds a record, and adds one otherwise, so
	     * the data always stays in a single record.
	     */
	    public void saveRoleData() {
	        try {
	            ByteArrayOutputStream baos =new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            // Record layout: the 21 flags of locked in row order, then the best score, each
	            // a 4-byte int, 88 bytes in all. loadRoleData must read in the same order.
	            for (int i = 0; i <locked.length; i++) {
	            	for (int j = 0; j < locked[i].length; j++) {
	            		dos.writeInt(locked[i][j]);
					}
				}
	            dos.writeInt(Hero.zuigao);
	            byte data[] = baos.toByteArray();
					RecordStore rs = RecordStore.openRecordStore("datafemsRs2", true);
					
					if (rs.getNumRecords()>0) {    
						rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
				dos.close();
				baos.close();
				rs.closeRecordStore();
	        } catch (Exception e) {}
	    }
	    


	/**
	 * On the menu this calls iMain.mie(1); on the level grid it goes back to the menu; in a game
	 * it does nothing.
	 */
	public void Returned() {
		switch (mainState) {
		case GAME_Menu:
			iMain.mie(1);
			break;

		case GAME_level:
			cMS(GAME_Menu);
			break;
			
		case GAME_game: {
			
		}
		}
	}
}
