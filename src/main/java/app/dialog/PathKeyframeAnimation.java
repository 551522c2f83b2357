package app.dialog;

import android.graphics.Path;

import java.util.List;

public class PathKeyframeAnimation extends KeyframeAnimation {
  private final ShapeData shapeData = new ShapeData();
  private final Path path = new Path();

  public PathKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
    super(keyframes);
  }

  @Override
  public Object getValue(Keyframe keyframe, float keyframeProgress) {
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
