/*
 * Feeds touch events to a ScaleGestureDetector and reports pinch zoom to the native engine. Each
 * report carries a phase code (0 at begin, 1 on each step, 2 at end), the focus point and the
 * scale factor. ProceedAllGestures returns whether a pinch is in progress, using the flag the
 * listener sets true on begin and scale and false on end.
 */
package com.prirorel.android;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

class GestureProcessor
{
  boolean isPinchActive = false;

  private ScaleGestureDetector mScaleDetector;
  private class MyScaleGestureListener  implements ScaleGestureDetector.OnScaleGestureListener
  {
    private GestureProcessor parentProcessor;
    public MyScaleGestureListener(GestureProcessor _parentProcessor)
    {
      parentProcessor = _parentProcessor;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector)
    {
      parentProcessor.isPinchActive = true;

      NativeEngine.onZoomPinch(1 , scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleGestureDetector.getScaleFactor());
      return false;//not handled, so the scale factor keeps accumulating from the gesture start
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
    {
      parentProcessor.isPinchActive = true;

      NativeEngine.onZoomPinch(0 , scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleGestureDetector.getScaleFactor());
      // Returning true here is what lets the detector go on to deliver onScale and onScaleEnd for
      // this gesture.
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
    {
      parentProcessor.isPinchActive = false;

      NativeEngine.onZoomPinch(2 , scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleGestureDetector.getScaleFactor());
    }
  }


  public GestureProcessor()
  {
    // Uses the static app context, so this must be constructed after GameApp.onCreate has set it.
    mScaleDetector = new ScaleGestureDetector(GameApp.getContext(), new MyScaleGestureListener(this));
    //disable double-tap-and-drag scaling
    mScaleDetector.setQuickScaleEnabled(false);
  }

  public boolean ProceedAllGestures(MotionEvent e)
  {
    mScaleDetector.onTouchEvent(e);

    return isPinchActive;
  }

}
