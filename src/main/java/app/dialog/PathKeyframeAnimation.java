/*
 * Turns a keyframe's start and end shapes into a Path for a given progress. It interpolates into a
 * reused ShapeData and converts that with the Lottie MiscUtils helper.
 */
package app.dialog;

import android.graphics.Path;

import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class PathKeyframeAnimation extends ShapeKeyframeAnimation {
  private final ShapeData shapeData = new ShapeData();
  /**
   * Reused on every call, so each returned Path is overwritten by the next frame; callers must
   * copy it to keep it.
   */
  private final Path path = new Path();

  public PathKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
    super(keyframes);
  }

  @Override
  public Path getValue(Keyframe<ShapeData> keyframe, float keyframeProgress) {
    return getPath(keyframe,keyframeProgress);
  }

  public Path getPath(Keyframe<ShapeData> keyframe, float keyframeProgress) {
    ShapeData start = keyframe.startValue;
    ShapeData end = keyframe.endValue;

    shapeData.interpolateBetween(start, end, keyframeProgress);

    MiscUtils.getPathFromData(shapeData, path);

    return path;
  }
}
