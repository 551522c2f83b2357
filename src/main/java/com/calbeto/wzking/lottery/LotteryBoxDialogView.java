/*
 * Draws a square 3x3 prize grid. The center cell is the draw button, and the eight outer cells
 * show prize titles, names and icons. The view then runs a stepped highlight spin around the ring
 * that stops on the cell chosen by luckNum. Callers pass prizes through setLuckConfs, set luckNum
 * and call startLottery. Each onDraw paints all nine cards and, while a spin runs, schedules the
 * next frame with a delay chosen from invalidateCount. When the spin ends, AnimationEndTask clears
 * the highlight state and, one second later, marks the run finished and calls finishCallback.
 */
package com.calbeto.wzking.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.dialog.DensityUtil;
import app.dialog.ImageLoader;
import app.dialog.Logger;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.BoxDrawEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LotteryBoxDialogView extends View {
  /**
   * Fraction of the shorter screen side used as the view's edge. It is static, so a value set by
   * one constructor carries over to every later instance in the process.
   */
  private static float sScale = 0.8f;

  private Context displayContext;
  private boolean draw;
  private boolean clicked;
  private int screenWidth;
  private int screenHeight;
  private int dialogSize;
  private int outerCircleWidth;
  private Paint circlePaint;
  private int outerCircleBgColor;
  private Paint bitmapPaint;
  /**
   * Hit rectangles stored as ((left, right), (top, bottom)) in drawing order. They are filled only
   * during the first drawCards pass, so a list position equals a card index.
   */
  private ArrayList<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>> cardRects;
  private boolean cardRectsRecorded = false;
  private Rect textBounds = new Rect();
  private int innerCardTextColor;
  private int bottomItemColor;
  private int textColor;
  private int selectedTextColor;
  private int cardWidth;
  private int cardBlank;
  private int[] cardResIds;
  private float titleTextSize;
  private float nameTextSize;
  private float bottomTextSize;
  private boolean started;
  private boolean animating;
  private boolean animationEnding;
  private int spinRounds = 4;
  /**
   * Frame count at which the spin stops, set by startLottery to spinRounds * 9 + luckNum. It stays
   * 0 until the first start, and onTouchEvent relies on that.
   */
  private int lotteryInvalidateTimes;
  /**
   * Frames drawn in the current spin; its remainder mod 9 is the ring step that isHighlighted
   * lights.
   */
  private int invalidateCount;
  private boolean finished;
  private int luckNum;
  private List<BoxDrawEntry.DrawListBean> drawList;
  /**
   * Scaled prize icons in card order, appended by the loader thread while onDraw reads them, hence
   * the synchronized wrapper.
   */
  private List<Bitmap> zoomedIcons;
  Bitmap selectedBitmap = null;
  Bitmap selectedZoomBitmap = null;

  public LotteryBoxDialogView(Context context) {
    this(context, null);
  }

  public LotteryBoxDialogView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Built with the Looper of the thread that constructs the view, so the loader thread's message
   * runs invalidate on that thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          invalidate();
          break;
      }
    }
  };

  public LotteryBoxDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    drawList = new ArrayList<>();
    zoomedIcons = Collections.synchronizedList(new ArrayList<Bitmap>());
    started = false;
    animating = false;
    animationEnding = false;

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int densityDpi = displayMetrics.densityDpi;
    Logger.debug("dev", ">>>densityDpi " + densityDpi);
    if (densityDpi == 480 || densityDpi == 320)
      sScale = 0.9f;
    init(context);
  }

  private void init(Context context) {
    this.displayContext = context;

    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    this.screenWidth = displayMetrics.widthPixels;
    this.screenHeight = displayMetrics.heightPixels;
    // Example: a 1080x1920 display with sScale 0.9 gives a 972 pixel square view.
    this.dialogSize = ((int) ((this.screenWidth < this.screenHeight ? this.screenWidth : this.screenHeight) * sScale));
    this.screenHeight = ((int) (this.screenHeight * sScale));
    this.titleTextSize = context.getResources().getDimension(R.dimen.box_tv_size1);
    this.nameTextSize = context.getResources().getDimension(R.dimen.box_tv_size2);
    this.bottomTextSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_bottom_size);
    this.outerCircleWidth = ((int) context.getResources().getDimension(R.dimen.lotteryview_outer_circle_width_3));
    this.cardBlank = ((int) context.getResources().getDimension(R.dimen.lotteryview_inner_card_blank_5));
    // One third of the width left after padding, both border widths and the four gaps around and
    // between three cards.
    this.cardWidth = ((this.dialogSize - getPaddingLeft() - getPaddingRight() - 2 * this.outerCircleWidth - 4 * this.cardBlank) / 3);
    this.innerCardTextColor = context.getResources().getColor(R.color.inner_card_box_text1_color);
    this.bottomItemColor = context.getResources().getColor(R.color.bottom_view_item_on);
    this.textColor = context.getResources().getColor(R.color.white);
    this.selectedTextColor = context.getResources().getColor(R.color.white);
    this.outerCircleBgColor = context.getResources().getColor(R.color.outer_circle_bg_color);
    this.circlePaint = new Paint();
    this.circlePaint.setColor(this.outerCircleBgColor);
    this.circlePaint.setAntiAlias(true);
    this.circlePaint.setStrokeWidth(this.outerCircleWidth);
    this.circlePaint.setStyle(Paint.Style.FILL);
    this.bitmapPaint = new Paint();
    this.bitmapPaint.setAntiAlias(true);
    this.bitmapPaint.setStyle(Paint.Style.FILL);
    this.cardRects = new ArrayList<>();
  }

  private void initResIds() {
    Log.d("LotteryView", "initResId: " + isDraw());
    // Both branches build the same nine-entry table, with the button image at index 4; onDraw
    // rebuilds it before every pass.
    if (isDraw()) {
      cardResIds = new int[] {
              R.drawable.lottery_box_bg, R.drawable.lottery_box_bg, R.drawable.lottery_box_bg,
              R.drawable.lottery_box_bg, R.drawable.lucky_box_draw, R.drawable.lottery_box_bg,
              R.drawable.lottery_box_bg, R.drawable.lottery_box_bg, R.drawable.lottery_box_bg
      };
    } else {
      cardResIds = new int[] {
              R.drawable.lottery_box_bg, R.drawable.lottery_box_bg, R.drawable.lottery_box_bg,
              R.drawable.lottery_box_bg, R.drawable.lucky_box_draw, R.drawable.lottery_box_bg,
              R.drawable.lottery_box_bg,R.drawable.lottery_box_bg,R.drawable.lottery_box_bg
      };
    }
  }

  public void setLuckConfs(final List<BoxDrawEntry.DrawListBean> entries) {
    // A null or empty list is ignored and keeps earlier prizes and icons. Otherwise the prizes
    // replace drawList, the old icons are dropped, and a new thread loads one icon per entry.
    if (entries != null && entries.size() > 0) {
      drawList.clear();
      drawList.addAll(entries);
      zoomedIcons.clear();
      selectedBitmap = BitmapFactory.decodeResource(displayContext.getResources(), R.drawable.lucky_box_select);
      // Taken here, because drawing reassigns selectedBitmap while the loader runs.
      final int selectedWidth = selectedBitmap.getWidth();
      new Thread(new Runnable() {
        @Override
        public void run() {
          Log.d("bitmap","bitmap:luckConfs.size() "+ entries.size());
          for (int i = 0; i < entries.size(); i++) {
            try {
              // Each icon is half the selection image's width wide and three quarters of it tall,
              // e.g. 100x150 for a 200 pixel image. A failed entry is logged and skipped, leaving
              // the list short.
              zoomedIcons.add(scaleBitmap(ImageLoader.loadBitmap(displayContext, entries.get(i).getIcon()), selectedWidth * 0.5, selectedWidth * 0.75));
            } catch (Exception e) {
              e.printStackTrace();
              Log.d("bitmap","bitmap:Exception "+ e.getMessage());
            }
          }
          // Only a full set of nine icons posts a redraw, and drawCard likewise draws icons only
          // at that size.
          if(zoomedIcons.size()==9){
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
          }
        }
      }).start();
    }
  }


  public void setOnLuckyClickListener(LuckyClickListener listener) {
    this.luckyClickListener = listener;
  }

  private LuckyClickListener luckyClickListener;

  public interface LuckyClickListener {
    public void onLuckyClick(boolean show);
  }


  public LotteryFinishCallback finishCallback;

  public interface LotteryFinishCallback {
    void onLotteryFinish();
  }

  /**
   * 设置抽奖结束回调
   *
   * @param callback
   */
  public void setOnLotteryFinishCallBack(LotteryFinishCallback callback) {
    this.finishCallback = callback;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's measure specs and always asks for the dialogSize square.
    setMeasuredDimension(dialogSize, dialogSize);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    initResIds();
    drawCards(canvas);
    // Each drawn frame schedules the next one, so the spin advances through redraws.
    if (!finished)
      loopInnerCardAnimation();
  }

  private void drawCards(Canvas canvas) {
    for (int i = 0; i < 9; i++) {
      drawCard(canvas, 0, 0, 0, 0, i);
    }
    cardRectsRecorded = true;
  }

  /**
   * Paints one cell; index / 3 is the row and index % 3 the column. The cardLeft and cardTop
   * arguments are overwritten with the computed corner before the icon and texts use them.
   */
  private void drawCard(Canvas canvas, int cardLeft, int cardTop, int i2, int i3, int index) {
    boolean highlighted = isHighlighted(index);
    int h = index / 3;
    int w = index % 3;
    int bitmapH = 0;
    if (cardResIds != null && cardResIds[index] != 0) {
      // A lit cell during a spin draws a copy of the selection image squared to its width plus 40.
      // Other cells use their table image, and the center one is squared to its width plus 20.
      if (animating && highlighted) {
        selectedBitmap= BitmapFactory.decodeResource(displayContext.getResources(), R.drawable.lucky_box_select);
        selectedZoomBitmap= scaleBitmap(selectedBitmap, selectedBitmap.getWidth() + 40, selectedBitmap.getWidth() + 40);
      } else {
        selectedBitmap= BitmapFactory.decodeResource(displayContext.getResources(), cardResIds[index]);
        if(index==4){ selectedBitmap= scaleBitmap(selectedBitmap, selectedBitmap.getWidth() + 20, selectedBitmap.getWidth() + 20);}
      }
      bitmapH = selectedBitmap.getHeight();
      // Positions use the width of the bitmap just decoded. With a 200 pixel image, 10 pixel
      // border, 15 pixel gap and no padding, column 2 starts at 10 + 400 + 45 = 455.
      int left = outerCircleWidth + selectedBitmap.getWidth() * w + cardBlank * (w + 1) + getPaddingLeft();
      int top = outerCircleWidth + selectedBitmap.getWidth() * h + cardBlank * (h + 1) + getPaddingTop();
      // icon and texts below are placed relative to this card
      cardLeft = left;
      cardTop = top;
      //右边
      int right = selectedBitmap.getWidth() + left;
      //底边
      int bottom = selectedBitmap.getWidth() + top;

      int l = left;
      int t = top;
      // the enlarged center card is shifted so it stays centered
      if (!(animating && highlighted) && (index == 4)) {
        l = left - 30;
        t = top - 20;
      }
      // Rectangles use the unshifted corner and the bitmap width for both sides, so each hit area
      // is square.
      if (!cardRectsRecorded)
        cardRects.add(new Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>((new Pair<>(Integer.valueOf(left), Integer.valueOf(right))), new Pair<>(Integer.valueOf(top), Integer.valueOf(bottom))));

      if (animating && highlighted) {
        // The enlarged image is pulled up and left so it covers the cell it replaces.
        canvas.drawBitmap(selectedZoomBitmap, l - 25, t - 18, this.bitmapPaint);
      } else {
        canvas.drawBitmap(selectedBitmap, l, t, this.bitmapPaint);
      }
    }

    // The center button shows no prize, so drawList entry 4 is never drawn. Reading an entry past
    // the list's end throws, and the catch below logs it.
    if (drawList.size() > 0 && (index != 4)) {
      Log.d("LotteryView", "bitmap1:index "+ index + " bitmapsZoom "+ zoomedIcons.size());
      try {
        //draw icon
        if (zoomedIcons.size() == 9 && zoomedIcons.get(index) != null) {
          // Example: a 200 pixel card puts the icon 50 pixels right of its corner (60 - 10) and 20
          // pixels below it.
          int left = (int) (cardLeft + selectedBitmap.getWidth() * 0.3) - 10;
          int top = (int) (cardTop + selectedBitmap.getWidth() * 0.1);
          canvas.drawBitmap(zoomedIcons.get(index), left,
                  top,
                  bitmapPaint);
        }

        //draw top title
        bitmapPaint.setColor(innerCardTextColor);
        bitmapPaint.setFakeBoldText(true);
        bitmapPaint.setTextSize(titleTextSize);
        // Centers the title over the card; a 200 pixel card with 80 pixel text starts it 60 pixels
        // in.
        int xTitle1 = cardLeft + (selectedBitmap.getWidth() - measureTextWidth(drawList.get(index).getMsg(), bitmapPaint)) / 2;
        // The title baseline is a third of the card height plus 39 dp down; the name below uses
        // half the height plus 40 dp.
        int yTitle1 = (bitmapH / 3) + cardTop + DensityUtil.dpToPx(displayContext, 39f);
        canvas.drawText(drawList.get(index).getMsg(), xTitle1, yTitle1, bitmapPaint);

        //draw center name
        if (animating && highlighted) {
          bitmapPaint.setColor(selectedTextColor);
        } else {
          bitmapPaint.setColor(textColor);
        }

        bitmapPaint.setFakeBoldText(true);
        bitmapPaint.setTextSize(nameTextSize);
        int xTitle2 = cardLeft + (selectedBitmap.getWidth() - measureTextWidth(drawList.get(index).getName(), bitmapPaint)) / 2;
        int yTitle2 = (bitmapH / 2) + cardTop + DensityUtil.dpToPx(displayContext, 40f);
        canvas.drawText(drawList.get(index).getName(), xTitle2, yTitle2, bitmapPaint);

      }catch (Exception e){
        e.printStackTrace();
        Log.d("LotteryView", "bitmap1 Exception: "+e.getMessage());
      }

    }

  }



  /**
   * Scales x and y independently; 200x100 to 240x240 uses factors 1.2 and 2.4. The int casts mean
   * the result can miss the requested size by rounding.
   */
  public Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {
    float width = origin.getWidth();
    float height = origin.getHeight();
    Matrix matrix = new Matrix();
    matrix.postScale((float) newWidth / width, (float) newHeight / height);
    return Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
  }

  private boolean isHighlighted(int index) {
    // Steps 0 to 7 light cells 0, 1, 2, 5, 8, 7, 6, 3, running clockwise round the edge. Step 8
    // lights none.
    int i = invalidateCount % 9;
    if ((i == 0 && index == 0) || (i == 1 && index == 1) || (i == 2 && index == 2) || (i == 6 && index == 6))
      return true;
    if ((i == 3 && index == 5) || (i == 4 && index == 8) || (i == 5 && index == 7) || (i == 7 && index == 3))
      return true;
    return false;
  }

  private void loopInnerCardAnimation() {
    // Returns at once unless a spin is running and not yet ending.
    if (!animating || animationEnding)
      return;
    // The frame drawn with the final count is the stop. The count ends at 36 + luckNum, so for
    // luckNum 3 it ends at 39, step 3, and cell 5 stays lit until AnimationEndTask runs 150 ms
    // later.
    if (invalidateCount == lotteryInvalidateTimes) {
      animationEnding = true;
      postInvalidate();
      if (luckNum < 5)
        postDelayed(new AnimationEndTask(lotteryInvalidateTimes), 150);
      else
        postDelayed(new AnimationEndTask(lotteryInvalidateTimes), 60);
      return;
    }
    Log.d("LotteryView", "loopInnerRoundCardAnimation: mInvalidateInnerCardCount" + invalidateCount);
    Log.d("LotteryView", "loopInnerRoundCardAnimation: mLotteryInvalidateTimes" + lotteryInvalidateTimes);
    // The count rises before the delay is chosen, so the first wait is the 200 ms for count 1.
    invalidateCount += 1;
    // For luckNum 3 the waits are 200 ms for counts 1 to 3, then 80, 60, 100 and 220 ms, and
    // finally 300 ms for counts 34 to 39.
    if (luckNum < 5) {
      if (invalidateCount > -1 && invalidateCount <= 3)
        postInvalidateDelayed(200);
      else if (invalidateCount > 3 && invalidateCount <= 15)
        postInvalidateDelayed(80);
      else if (invalidateCount > 15 && invalidateCount <= 20)
        postInvalidateDelayed(60);
      else if (invalidateCount > 20 && invalidateCount <= 25)
        postInvalidateDelayed(100);
      else if (invalidateCount > 25 && invalidateCount <= 33)
        postInvalidateDelayed(220);
      else {
        postInvalidateDelayed(300);
      }

    } else {
      // With luckNum 5 or more the total is 41 to 44, so after the 40 ms run the waits grow
      // through 60, 100, 160, 200 and 250 ms before the 300 ms frames.
      if (invalidateCount > -1 && invalidateCount <= 3)
        postInvalidateDelayed(200);
      else if (invalidateCount > 3 && invalidateCount <= 32)
        postInvalidateDelayed(40);
      else if (invalidateCount > 32 && invalidateCount <= 34)
        postInvalidateDelayed(60);
      else if (invalidateCount > 34 && invalidateCount <= 36)
        postInvalidateDelayed(100);
      else if (invalidateCount > 36 && invalidateCount <= 38)
        postInvalidateDelayed(160);
      else if (invalidateCount == 39)
        postInvalidateDelayed(200);
      else if (invalidateCount == 40)
        postInvalidateDelayed(250);
      else
        postInvalidateDelayed(300);
    }
  }

  class AnimationEndTask implements Runnable {
    int index;

    public AnimationEndTask(int index) {
      this.index = index;
    }

    @Override
    public void run() {
      // Clears the count and the ending flag and stops the animation, so a later redraw neither
      // lights the first cell nor spins again; then reports completion after a one second timer.
      invalidateCount = 0;
      animationEnding = false;
      animating = false;
      // The timer is used only for its finish callback, one second later.
      new CountDownTimer(1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
          // Clearing clicked lets a later tap on the center cell reach the listener again.
          if (!finished) {
            finished = true;
            clicked = false;
          }
          if (finishCallback != null)
            finishCallback.onLotteryFinish();
        }
      }.start();
    }
  }

  public boolean isDraw() {
    return draw;
  }

  public void setDraw(boolean draw) {
      this.draw = draw;
  }


  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();

    int action = event.getAction();
    Log.d("LotteryView", "onTouchEvent: action" + action);
    if (action == MotionEvent.ACTION_DOWN) {
      // Only a press inside the center card counts; a press outside every card yields 0.
      int i = findCardIndexAt(x, y);
      if (i == 4) {
        // clicked blocks repeated taps until a spin finishes, and draw mode disables the button.
        if (!clicked && !isDraw()) {
          clicked = true;
          // lotteryInvalidateTimes is 0 only before the first startLottery, so the first tap is
          // reported although nothing has started.
          if (started || lotteryInvalidateTimes == 0) {
            if (luckyClickListener != null) {
              luckyClickListener.onLuckyClick(true);
            }
          }
        }
        Log.d("LotteryView", "onTouchEvent: " + lotteryInvalidateTimes);
        Log.d("LotteryView", "onTouchEvent:getLuckNum " + getLuckNum());
      }
    }
    // Consumes every event so the view keeps receiving the rest of the gesture.
    return true;
  }

  /**
   * 开始抽奖
   * 高亮顺序:
   * 0 1 2
   * 7   3
   * 6 5 4
   */
  public void startLottery() {
    // Needs setLuckNum first; luckNum 2 gives 4 * 9 + 2 = 38 frames.
    lotteryInvalidateTimes = spinRounds * 9 + getLuckNum();
    started = true;
    finished = false;
    animating = true;
    invalidate();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // A frame still pending then sees animating false and schedules no more.
    animating = false;
    invalidateCount = 0;
    started = false;
  }

  private int findCardIndexAt(int x, int y) {
    // Returns the position of the first recorded rectangle that strictly contains the point, or 0
    // when none does or before the first draw.
    int i = 0;
    if (cardRects != null) {
      i = 0;
      for (Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> pair : cardRects) {
        if (x > pair.first.first.intValue() && x < pair.first.second.intValue() && y > pair.second.first.intValue() && y < pair.second.second.intValue())
          return i;
        i += 1;
      }
    }
    return 0;
  }

  private int measureTextWidth(String text, Paint paint) {
    // Overwrites the shared textBounds field, and the tight glyph width is read from it at once.
    paint.getTextBounds(text, 0, text.length(), this.textBounds);
    return this.textBounds.width();
  }

  public int getLuckNum() {
    return luckNum;
  }

  /**
   * Sets the ring step the next spin stops on. startLottery and the delay schedule both read it.
   */
  public void setLuckNum(int luckNum) {
    this.luckNum = luckNum;
  }
}
