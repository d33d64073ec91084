/*
 * Runs a mine-exploring game inside a custom ImageView whose onDraw both renders and plays it. A
 * tap only stores its position in XX/YY and calls invalidate. The next onDraw resolves that tap
 * against the cell rectangles laid out by the previous draw, then rebuilds the rectangles from the
 * current view size. While START is 0, a draw builds a new 56-cell board (rectangles, 8 to 13
 * distinct mines and each cell's count of neighbouring mines) and then sets START to 1. A hit
 * mine, or exploring every blank safe cell, sets stopFlag and opens a dialog whose replay button
 * sets START back to 0; toasts and dialogs go through FullscreenActivity.thisPtr, which must be
 * set before the first draw.
 */
package ara.adrija.mines;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

public class MyView extends ImageView 
{ 
	/**
	 * Set only by the two-argument constructor, the one used when the view is inflated from a
	 * layout.
	 */
	MyView thisPtr;
	/**
	 * Static, so shared by every instance: true from game over until a new board is built, which
	 * blocks taps and keeps the mines drawn.
	 */
	static volatile boolean stopFlag = false;
	/**
	 * True while onDraw runs and after a game ends; cleared at the end of each draw and by the
	 * replay buttons.
	 */
	static volatile boolean alreadyResponding = false;
	static volatile Canvas myCanvas = null;
	/**
	 * XX/YY hold a pending tap, with -1 meaning none; totCnt is the cell count, which onDraw fixes
	 * at 56.
	 */
	int XX = -1,YY = -1,totCnt=0;
	Rect recArr[] = null;	
	/**
	 * mineArr holds the cell indices of MINEMAX mines, with -1 while a slot is unfilled; explored
	 * counts taps per cell; numArr counts the mines among each cell's eight neighbours.
	 */
	int mineArr[],MINEMAX,explored[],numArr[];
	/**
	 * START of 0 makes the next draw build a new board; toBeExplored is the number of safe cells
	 * with no neighbouring mine, alreadyExplored how many of those have been tapped, and
	 * numDisplayed the number of safe cells that have a count.
	 */
	int START=0,toBeExplored=0,alreadyExplored=0,numDisplayed=0;
	/**
	 * A value of 1 marks a blank safe cell that has been tapped; counting these gives
	 * alreadyExplored.
	 */
	int sucTick[];
	Random ran;
	Context contextThis;
	long timePassed = 0,timeStart = 0;
	volatile boolean updateTime=false;
	/**
	 * A value of 1 marks a numbered safe cell that has been tapped, so its count is drawn in
	 * magenta.
	 */
	int numDispArr[];
	int prevXX=-1,prevYY=-1,firstTime=0,status=0;
	AnalogClock ac;
	
	@SuppressLint("NewApi") public MyView(Context context) {
		super(context);
		contextThis = context;
		ran = new Random();
		timeStart = new Date().getTime();
	}      

	/**
	 * Chains to the one-argument constructor for the random source and start time, then records
	 * itself in thisPtr.
	 */
	public MyView(Context context,AttributeSet attrs) {
		this(context);		
		thisPtr = this;		
	}
	
	/**
	 * Records only the press position and asks for a redraw; the game logic for that tap runs in
	 * the next onDraw.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent evt) 
	{ 	
		switch(evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				XX = (int)evt.getX();
				YY = (int)evt.getY();
				invalidate();
				break;
		}
	    return super.onTouchEvent(evt);
	}

	/**
	 * Resolves to ImageView's int overload, so the bitmap is drawn at alpha 150 of 255, partly
	 * see-through over the black background.
	 */
	@SuppressLint("NewApi") public void setImageBitmap(Bitmap bm) {
		super.setAlpha(150);
		super.setImageBitmap(bm);
	}
	
	@SuppressLint("NewApi") protected void onDraw(Canvas canvas) {						
		super.onDraw(canvas);
		int i=0,j=0,k=0,l=0,pM=0,halfWidth=0,halfHeight=0,cx=0,cy=0;
		myCanvas = canvas;
		Paint paint = new Paint();	
		this.setBackgroundColor(Color.BLACK);
		paint.setAlpha(100);
		paint.setColor(Color.BLUE);
		alreadyResponding = true;
		
		int width = getWidth() ;
		int height = getHeight();

		// Each cell is an eighth of the view less one pixel; for example, an 800 by 1200 view
		// gives cells of 99 by 149.
		final int stepX = (width/8)-1;
		final int stepY = (height/8)-1;
		
		paint.setStrokeWidth(3);
		// A touch is handled only once a game exists, is not over and a touch is pending. The
		// strict comparisons mean a tap on a grid line hits no cell.
		if((XX != -1 && YY != -1) && START==1 && !stopFlag)
		{											
			paint.setColor(Color.GREEN);
			paint.setTextSize(32);
			for(i=0;i<totCnt;i++) {
				// recArr here is the layout from the previous draw, and START==1 guarantees it
				// exists. The break at the end of this block stops the scan at the first cell hit.
				if(XX > recArr[i].left && XX < recArr[i].right && YY > recArr[i].top && YY < recArr[i].bottom)
				{
					prevXX = XX;
					prevYY = YY;
					boolean found = false;
					paint.setColor(Color.RED);
					// Scans the mine list for the tapped index; on a hit every mine is drawn, the
					// game is frozen with stopFlag and a dialog offers replay or exit.
					for(k=0;k<MINEMAX;k++) {
						j = mineArr[k];
						if(j==-1) 
							continue;	
						if(j==i) {
							cx = (recArr[j].right - recArr[j].left)/2;
							cy = (recArr[j].bottom - recArr[j].top)/2;
							canvas.drawCircle(recArr[j].left+cx,recArr[j].top+cy, 20, paint);						
							found = true;							
							paint.setColor(Color.BLACK);
							alreadyResponding = true;
							status = 1;
							stopFlag = true;
							
							Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Sorry. Cell explosion. Game over",Toast.LENGTH_SHORT);
							View tv = tt.getView();
							tv.setBackgroundResource(R.layout.invcolor); 
							tt.show();												
							
							for(l=0;l<MINEMAX;l++)
							{
								paint.setColor(Color.RED);
								j = mineArr[l];
								if(j==-1)
									continue;
								cx = (recArr[j].right - recArr[j].left)/2;
								cy = (recArr[j].bottom - recArr[j].top)/2;
								canvas.drawCircle(recArr[j].left+cx,recArr[j].top+cy, 20, paint);
							}
	
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.thisPtr);
							alertDialogBuilder.setMessage("Thank you.Sorry Game is over !!!");
							alertDialogBuilder.setPositiveButton("Want to play again?",
							                new DialogInterface.OnClickListener() 
							                {
							                    @Override
												public void onClick(DialogInterface dialog,int id) {
							                		Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Starting new game",Toast.LENGTH_SHORT);
													View tv = tt.getView();
													tv.setBackgroundResource(R.layout.other); 
													tt.show();
							                		
							                		// Setting START to 0 makes the invalidated redraw
							                		// build a new board; clearing XX/YY keeps the old
							                		// tap from being replayed on that board.
							                		START = 0;
							                		XX = YY = -1;
							                		invalidate();
							                		prevXX = prevYY = -1;
							            			timeStart = new Date().getTime();
							            			alreadyExplored = 0;
							            			alreadyResponding = false;
							            			stopFlag = false;
							                    }
							                });

							alertDialogBuilder.setNegativeButton("Want to exit?",
							                new DialogInterface.OnClickListener() 
							                {
							                    @Override
												public void onClick(DialogInterface dialog,int id) {
							                    	System.exit(-1);
							                    }
							                });

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.setCancelable(true);
							alertDialog.show();
							
							// Ends the mine scan; the break further down ends the cell scan.
							break;
						}
					}
					if(!found) {
						paint.setColor(Color.LTGRAY);
						halfWidth = (recArr[i].right - recArr[i].left)/2;
						halfHeight = (recArr[i].bottom - recArr[i].top)/2;
						
						// Counts every tap, so a second tap on the same blank cell gives the
						// "already explored" toast instead of the first one; a mine tap never
						// reaches this line.
						explored[i]++;
						if(numArr[i] == 0)
						{
							sucTick[i] = 1;
							if(explored[i]==1) {								
								Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Explored one cell",Toast.LENGTH_SHORT);
								View tv = tt.getView();
								tv.setBackgroundResource(R.layout.valcolor); 
								tt.show();
							}
							else if(explored[i] > 1) {								
								Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Already explored cell",Toast.LENGTH_SHORT);
								View tv = tt.getView();
								tv.setBackgroundResource(R.layout.invcolor); 
								tt.show();
							}
						}
					}
					
					// Repaints every explored cell: blank ones yellow, numbered ones left as they
					// are. Only the tapped numbered cell is flagged in numDispArr, so the final
					// pass reveals its count.
					for(j=0;j<totCnt;j++)
					{
						paint.setColor(Color.LTGRAY);
						if(explored[j] > 0) {
							halfWidth = (recArr[j].right - recArr[j].left)/2;
							halfHeight = (recArr[j].bottom - recArr[j].top)/2;		
							if(numArr[j] > 0) {
								if(!found) {
									if(j == i) {										
										Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Nothing to explore here",Toast.LENGTH_SHORT);
										View tv = tt.getView();
										tv.setBackgroundResource(R.layout.other); 
										tt.show();
										if(numDispArr[j]==0)
										  numDispArr[j] = 1;										  
									}
								}								
								paint.setColor(Color.LTGRAY);
							}
							else {
								// fill with yellow															
								paint.setShadowLayer(20f,16,17,Color.WHITE);
								paint.setColor(Color.YELLOW);
								canvas.drawRect(recArr[j], paint);					
							}
						}
				    }
				
					// Recounted from sucTick rather than incremented, so repeat taps on one blank
					// cell do not count twice.
					alreadyExplored = 0;
					for(j=0;j<sucTick.length;j++)
					{
						if(sucTick[j]==1)
							alreadyExplored++;
					}
					
					paint.setColor(Color.CYAN);
					paint.setTextSize(36);
					int x = 200,y=50;
					canvas.drawText("CELLS : "+MINEMAX+"["+toBeExplored+"-"+alreadyExplored+"]"+numDisplayed,x,y,paint);					

					// toBeExplored comes from the previous draw and counts safe blank cells; for
					// example, 56 cells, 10 mines and 30 numbered safe cells leave 16, and the
					// 16th distinct blank cell tapped wins the game.
					boolean sucExplored=false;
					if(toBeExplored==alreadyExplored)					
						sucExplored = true;
					
					
					if(sucExplored) {
						for(l=0;l<MINEMAX;l++)
						{
							paint.setColor(Color.RED);
							j = mineArr[l];
							if(j==-1)
								continue;
							cx = (recArr[j].right - recArr[j].left)/2;
							cy = (recArr[j].bottom - recArr[j].top)/2;
							canvas.drawCircle(recArr[j].left+cx,recArr[j].top+cy, 20, paint);
						}
						
						Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Congrats.Successfully explored all the cells",Toast.LENGTH_SHORT);
						View tv = tt.getView();
						tv.setBackgroundResource(R.layout.other); 
						tt.show();
						
						alreadyResponding = true;
						stopFlag = true;
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.thisPtr);
						alertDialogBuilder.setMessage("Congrats.Successfully explored all the cells !!!");
						alertDialogBuilder.setPositiveButton("Want to play again?",
						                new DialogInterface.OnClickListener() 
						                {
						                    @Override
											public void onClick(DialogInterface dialog,int id) {
						                    	Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Starting new game",Toast.LENGTH_SHORT);
												View tv = tt.getView();
												tv.setBackgroundResource(R.layout.other); 
												tt.show();
						                    						                    	
												START = 0;
						                		XX = YY = -1;
						                		invalidate();
						                		prevXX = prevYY = -1;
						                		timeStart = new Date().getTime();
						            			alreadyResponding = false;
						            			alreadyExplored = 0;
						            			stopFlag = false;
						                    }
						                });

						alertDialogBuilder.setNegativeButton("Want to exit?",
						                new DialogInterface.OnClickListener() 
						                {
						                    @Override
											public void onClick(DialogInterface dialog,int id) {
						                    	System.exit(-1);
						                    }
						                });

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setCancelable(true);
						alertDialog.show();						
					}				
				
					break;
				}				
			}
			// The tap is consumed whether or not it fell inside a cell.
			XX = YY = -1;
		}
		                        
		this.setBackgroundColor(Color.BLACK);
		paint.setAlpha(100);
		paint.setColor(Color.BLUE);
			
		if(START==0) {  
			if(firstTime==0) {		
				Toast tt = Toast.makeText(FullscreenActivity.thisPtr.getApplicationContext(),"Welcome to Miniature Cell Explorer",Toast.LENGTH_SHORT);
				View tv = tt.getView();
				tv.setBackgroundResource(R.layout.other); 
				tt.show();
				firstTime=1;
		    }
			
			totCnt=0;
			for(i=1;(i+stepY)<height-2;i+=stepY) {
				for(j=1;(j+stepX)<width-1;j+=stepX) {
					totCnt++;
				}
			}
			
			// The board is fixed at seven rows of eight. The neighbour rules below rely on that
			// shape, with the top row as cells 0-7 and the bottom row as cells 48-55.
			totCnt = 56;
			explored = new int[totCnt];
			
			recArr = new Rect[totCnt];
			for(i=0;i<totCnt;i++) {
				recArr[i] = new Rect();
				explored[i] = 0;
			}
		}
		
		if(START==0) {  			
			// nextInt(6) gives 0 to 5, so each board has 8 to 13 mines.
			MINEMAX = Math.abs(ran.nextInt(6) + 8);
			// A fresh board is a game that takes taps again.
			stopFlag = false;
			mineArr = new int[MINEMAX];			
			
			for(i=0;i<MINEMAX;i++) mineArr[i] = -1;
			sucTick = new int[totCnt];
			for(i=0;i<totCnt;i++) sucTick[i] = 0;  					

			i=0;
			// Draws a random index again until it is not already in mineArr, so the mines are
			// distinct; unfilled slots are -1 and never match an index of 0 or more.
			while(i<MINEMAX) {
				while(true) {					
					pM = Math.abs(ran.nextInt(totCnt));
					boolean found = false;

					for(j=0;j<MINEMAX;j++) {
						if(pM==mineArr[j]) {
							found = true;
							break;
						}
					}
					if(!found)
						break;
				}
				
				mineArr[i] = pM;
				i++;
			}
		}		
				
		// Lays out the cells row by row from the current size, starting one cell height down to
		// leave room for the status line. With stepX 99 the columns start at x = 1, 100, 199 and
		// so on up to 694, and the loop stops after 56 cells.
		int CNT=0;		
		for(i=1;(i+stepY)<height-2;i+=stepY) {
			for(j=1;(j+stepX)<width-1;j+=stepX) {			
				recArr[CNT].left = j;
				recArr[CNT].right = j + stepX;
				recArr[CNT].top = i + stepY;
				recArr[CNT].bottom = i + stepY + stepY;
				CNT++;
				if(CNT>=totCnt)
					break;
			}
			
			if(CNT>=totCnt)
				break;
		}
			
		// Explored blank cells stay yellow in every draw, not only in one that handles a tap.
		paint.setShadowLayer(20f,16,17,Color.WHITE);
		paint.setColor(Color.YELLOW);
		for(j=0;j<totCnt;j++)
			if(explored[j] > 0 && numArr[j] == 0)
				canvas.drawRect(recArr[j], paint);
		paint.setColor(Color.BLUE);
		
		paint.setShadowLayer(5f,6,7,Color.GREEN);
		for(i=1;(i+stepY)<height-2;i+=stepY)
			canvas.drawLine(1, i + stepY, width-6, i + stepY,paint);
		// The call after each loop draws one more line at the position where the loop stopped,
		// closing the grid's last edge.
		canvas.drawLine(1, i + stepY, width-6, i + stepY,paint);
				
		for(j=1;(j + stepX)<width-1;j+=stepX) 
			canvas.drawLine(j, stepY, j,height-8,paint);				                		         
		canvas.drawLine(j, stepY, j,height-8,paint);
				
		paint.setColor(Color.RED);
		for(i=0;i<MINEMAX;i++)
		{			
			j = mineArr[i];
			if(j==-1)
				continue;
			halfWidth = (recArr[j].right - recArr[j].left)/2;
			halfHeight = (recArr[j].bottom - recArr[j].top)/2;
			// Once a game is over its mines stay shown.
			if(stopFlag)
				canvas.drawCircle(recArr[j].left+halfWidth,recArr[j].top+halfHeight, 20, paint);
		}

		if(START==0) {
			// Fresh counts for the new board; this must come after mine placement and before the
			// counting pass below.
			numArr = new int[totCnt];			
			numDispArr = new int[totCnt];
			for(i=0;i<totCnt;i++) {
				numArr[i] = 0;
				numDispArr[i] = 0;
			}
		}
		
		if(START==0) {
			// count the mines in the eight neighbouring cells of an 8-column grid
			for(i=0;i<totCnt;i++) {
				// Index arithmetic on an 8-wide grid: left and right are i-1 and i+1, and the rows
				// above and below are i-8 and i+8. The edge tests blank out neighbours that fall
				// off the board; for example, cell 8 keeps only 0, 1, 9, 16 and 17, and cell 7
				// keeps only 6, 14 and 15.
				j=i-1;k=i+1;int upRectInd=i-8;
	            int upLeftRectInd=i-8-1,upRightRectInd=i-8+1;
	            int downRectInd=i+8;
	            int downLeftRectInd=i+8-1,downRightRectInd=i+8+1;
	            
	            if(i<=7) { 
	                 upRectInd = -1;  
	         		 upLeftRectInd = -1; 
	         		 upRightRectInd = -1; 
	            }
	            
	            if(i>=48) { 
	        		 downLeftRectInd = -1; 
	                 downRectInd = -1; 
	        		 downRightRectInd = -1; 
	            }
	            
	            // Without this left-edge test, i-1 for i=8 would wrap to cell 7 at the end of the
	            // row above.
	            if(i%8 == 0) {
	            	j=-1;
	                upLeftRectInd = -1;
	                downLeftRectInd = -1;
	            }
	            
	            if(((i+1)%8) == 0) {
	           	    k = -1;
	                upRightRectInd = -1;
	                downRightRectInd = -1;
	                
	            }
				
				// Each neighbour adds at most one, because the break stops at the first matching
				// mine and the mines are distinct.
				if(j>=0 && j<totCnt) {
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==j)
						{										
							numArr[i]++;	
							break;
						}
					}
				}
				
				if(k>=0 && k<totCnt) {
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==k)
						{										
							numArr[i]++;	
							break;
						}
					}
				}
				
				if(upRectInd>=0 && upRectInd<totCnt) {
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==upRectInd)
						{										
							numArr[i]++;	
							break;
						}
					}
				}
				
				if(downRectInd>=0 && downRectInd<totCnt) {
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==downRectInd)
						{										
							numArr[i]++;	
							break;
						}
					}
				}
				
				if(upLeftRectInd>=0 && upLeftRectInd<totCnt) {
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==upLeftRectInd)
						{										
							numArr[i]++;	
							break;
						}
					}
				}
				
				if(upRightRectInd>=0 && upRightRectInd<totCnt) {
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==upRightRectInd)
						{										
							numArr[i]++;	
							break;
						}
					}
				}
				
				if(downLeftRectInd>=0 && downLeftRectInd<totCnt) {
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==downLeftRectInd)
						{										
							numArr[i]++;	
							break;
						}
					}
				}

				
				if(downRightRectInd>=0 && downRightRectInd<totCnt) {					
					for(l=0;l<MINEMAX;l++)
					{
						pM = mineArr[l];		
						if(pM==downRightRectInd)
						{										
							numArr[i]++;	
							break;
						}
					}
				}
			}
		}
		
		totCnt = 56;
		numDisplayed = 0;
		paint.setColor(Color.GREEN);
		paint.setTextSize(46);
		boolean numFlag=true;
		// Only every other numbered safe cell, in index order, shows its count up front, because
		// numFlag toggles on each such cell; with numbered safe cells 3, 5 and 9, only 3 and 9 are
		// drawn. A tapped cell's count is drawn in magenta whatever numFlag is.
		for(i=0;i<totCnt;i++)
		{
			cx = (recArr[i].right - recArr[i].left)/2;
			cy = (recArr[i].bottom - recArr[i].top)/2;
			if(numArr[i] > 0) {
				boolean found = false;
				for(j=0;j<MINEMAX;j++) {
					k = mineArr[j];
					if(k==i) {
						found = true;						
						break;
					}
				}
				if(!found) {
					if(numFlag) {
				        if(numDispArr[i]==0) 
							canvas.drawText(""+numArr[i],recArr[i].left + cx - 12,recArr[i].top + cy + 13,paint);
				        numFlag = false;
					}
					else
						numFlag = true;
					numDisplayed++;
				}
				
				if(numDispArr[i] > 0) {
					paint.setColor(Color.MAGENTA);
					canvas.drawText(""+numArr[i],recArr[i].left + cx - 12,recArr[i].top + cy + 13,paint);
				}
			}
			
			paint.setColor(Color.GREEN);
		}				
		
		// From here on, draws only lay out and render this board until a replay button resets
		// START.
		START=1;
				
		paint.setColor(Color.CYAN);
		paint.setTextSize(36);
		int x = 200,y=50;
		// Safe cells with no neighbouring mine: all cells minus the mines minus the numbered safe
		// cells. The tap logic compares alreadyExplored against this target.
		toBeExplored = totCnt-MINEMAX-numDisplayed;
		canvas.drawText("CELLS : "+MINEMAX+"["+toBeExplored+"-"+alreadyExplored+"]"+numDisplayed,x,y,paint);
		alreadyResponding = false;

		return;
	 }
	
	/**
	 * Sets the flag and requests a redraw; with no pending tap, the redraw only repaints the
	 * current board.
	 */
	void updateTime(boolean val)
	{
		updateTime = true;
		
		if(!alreadyResponding) {
		}
		else {
		}
		
		invalidate();
	}
}
