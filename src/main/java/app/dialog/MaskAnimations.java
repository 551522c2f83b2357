/*
 * Turns a list of Lottie masks into keyframe animations, creating one path animation from each
 * mask's path and one opacity animation, all once in the constructor. The three lists keep the
 * same order, so index i refers to the same mask in each, and the getters return the stored lists
 * themselves.
 */
package app.dialog;

import android.graphics.Path;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.model.content.ShapeData;

import java.util.ArrayList;
import java.util.List;

public class MaskAnimations {

    private final List<Mask> masks;
    private final List<BaseKeyframeAnimation<ShapeData, Path>> pathAnimations;
    private final List<BaseKeyframeAnimation<Integer, Integer>> opacityAnimations;

    /**
     * An empty mask list yields two empty animation lists; a null one throws at masks.size().
     */
    public MaskAnimations(List<Mask> masks) {
        this.masks = masks;
        pathAnimations = new ArrayList<>(masks.size());
        opacityAnimations = new ArrayList<>(masks.size());
        for (int i = 0; i < masks.size(); i++) {
            pathAnimations.add(masks.get(i).getMaskPath().createAnimation());
            opacityAnimations.add(masks.get(i).getOpacity().createAnimation());
        }
    }

    public List<Mask> getMasks() {
        return masks;
    }


    public List<BaseKeyframeAnimation<ShapeData, Path>> getPathAnimations() {
        return pathAnimations;
    }

    public List<BaseKeyframeAnimation<Integer, Integer>> getOpacityAnimations() {
        return opacityAnimations;
    }

}
