/*
 * Resolves which crop-box corner, edge or centre a touch selects, and computes the offset between
 * that touch and the chosen handle's reference point. getHandleAt picks a handle; a null result
 * means no handle, and calculateHandleOffset then also returns null. The priority between the
 * centre and the edges depends on the shared fixed-aspect-ratio flag of CropOverlayView.
 * getHandleSizeInPixels converts the fixed 24dp handle size to pixels for the current display.
 */
package com.edmodo.cropper.util;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.handle.Handle;

public class CropHandleHelper {
    /// 裁剪手柄的大小（dp）
    private static final int HANDLE_SIZE_DP = 24;

    /**
     * 获取裁剪手柄的大小
     * 
     * @param context Android 上下文
     * @return 裁剪手柄的大小（以像素为单位）
     */
    public static float getHandleSizeInPixels(Context context) {
        // 将 dp 转换为像素
        float dim = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HANDLE_SIZE_DP,
                context.getResources().getDisplayMetrics());
        // For example, 24dp at a display density of 2.0 gives 48 pixels.
        return dim;
    }

    /**
     * 计算裁剪手柄的偏移量
     * @param handle 选定的裁剪手柄
     * @param x 触摸的 x 坐标
     * @param y 触摸的 y 坐标
     * @param left 裁剪框的左侧
     * @param top 裁剪框的顶部
     * @param right 裁剪框的右侧
     * @param bottom 裁剪框的底部
     * @return 手柄相对于触摸坐标的偏移量；handle 为 null 时返回 null
     */
    public static Pair<Float, Float> calculateHandleOffset(Handle handle, float x, float y,
            float left, float top, float right, float bottom) {

        // A null handle, as getHandleAt returns for a miss, gives a null Pair, so callers must
        // check for it.
        if (handle == null) return null;
        float handleOffsetX = 0F;
        float handleOffsetY = 0F;

        // Calculate the offset as the distance from the handle to the touch event
        switch (handle) {

            case TOP_LEFT:

                // Offset is handle coordinate minus touch coordinate, so touch plus offset gives
                // the handle coordinate back: left=100, x=110 gives -10, and 110 + (-10) = 100.
                handleOffsetX = left - x;
                handleOffsetY = top - y;
                break;

            case TOP_RIGHT:

                handleOffsetX = right - x;
                handleOffsetY = top - y;
                break;

            case BOTTOM_LEFT:

                handleOffsetX = left - x;
                handleOffsetY = bottom - y;
                break;

            case BOTTOM_RIGHT:

                handleOffsetX = right - x;
                handleOffsetY = bottom - y;
                break;

            // Side handles get an offset only on the axis they move along; the other axis stays 0.
            case LEFT:

                handleOffsetX = left - x;
                handleOffsetY = 0F;
                break;

            case TOP:

                handleOffsetX = 0F;
                handleOffsetY = top - y;
                break;

            case RIGHT:

                handleOffsetX = right - x;
                handleOffsetY = 0F;
                break;

            case BOTTOM:

                handleOffsetX = 0F;
                handleOffsetY = bottom - y;
                break;

            // The centre is the midpoint of the box: left=0, right=200 gives centerX=100, and a
            // touch at x=80 gives an offset of 20.
            case CENTER:
                final float centerX = (right + left) / 2;
                final float centerY = (bottom + top) / 2;
                handleOffsetX = centerX - x;
                handleOffsetY = centerY - y;
                break;

        }
        return new Pair<>(handleOffsetX, handleOffsetY);
    }


    /**
     * 根据触摸的 (x, y) 位置确定选定裁剪框的边缘/角落。
     * 该方法将确定要操作的边缘或角落。
     * 如果用户选择的位置不在任何裁剪手柄内，则返回 null。
     *
     * @param x - 用户输入的 x 坐标
     * @param y - 用户输入的 y 坐标
     * @return 选定的裁剪框的 Handle；如果没有，则返回 null
     */
    public static Handle getHandleAt(float x,
            float y,
            float left,
            float top,
            float right,
            float bottom,
            float targetRadius) {

        // 优先级：角落优先于边缘处理
        if (isNearPoint(x, y, left, top, targetRadius)) {
            // Corners are tested first, so a touch within the radius of a corner wins even when it
            // also lies near an edge or inside the box.
            return Handle.TOP_LEFT;
        } else if (isNearPoint(x, y, right, top, targetRadius)) {
            return Handle.TOP_RIGHT;
        } else if (isNearPoint(x, y, left, bottom, targetRadius)) {
            return Handle.BOTTOM_LEFT;
        } else if (isNearPoint(x, y, right, bottom, targetRadius)) {
            return Handle.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, left, top, right, bottom) && isFreeMode()) {
            // 自由模式下，点在裁剪框内时中心手柄优先于边缘
            return Handle.CENTER;
        } else if (isOnHorizontalEdge(x, y, left, right, top, targetRadius)) {
            // 水平边缘/TOP/ Bottom的优先级
            return Handle.TOP;
        } else if (isOnHorizontalEdge(x, y, left, right, bottom, targetRadius)) {
            // 水平边缘/TOP/ Bottom的优先级
            return Handle.BOTTOM;
        } else if (isOnVerticalEdge(x, y, left, top, bottom, targetRadius)) {
            // With a box from 0 to 200 and radius 10, a touch at (5,100) lies inside the box. In
            // free mode it therefore returns CENTER above and never reaches this line; with a
            // fixed aspect ratio it returns LEFT here.
            return Handle.LEFT;
        } else if (isOnVerticalEdge(x, y, right, top, bottom, targetRadius)) {
            // Edge tests need y strictly between top and bottom, so a touch beyond both ends and
            // outside every corner square falls through to the later branches.
            return Handle.RIGHT;
        } else if (isInsideRect(x, y, left, top, right, bottom) && !isFreeMode()) {
            // 当选择了非自由模式时，如果该区域在裁剪框的矩形内，则中心裁剪框将具有较低的优先级
            return Handle.CENTER;
        } else {
            // 点不接近任何边缘或角落
            return null;
        }
    }

    /**
     * 检查裁剪模式是否为自由模式，此方法仅用于决定应该应用哪个优先级。
     */
    private static boolean isFreeMode() {
        // The flag is read from CropOverlayView on every call, so changing it between touches
        // changes the handle priority for the next touch.
        return !CropOverlayView.isFixedAspectRatio();
    }

    /**
     * 检查给定点是否靠近（x, y）目标点，靠近由 targetRadius 定义。
     */
    private static boolean isNearPoint(float x, float y, float targetX, float targetY, float targetRadius) {
        // Tolerance is a square, not a circle: an offset of (10,10) with radius 10 counts as near,
        // though its distance is about 14.1.
        return (Math.abs(x - targetX) <= targetRadius) && (Math.abs(y - targetY) <= targetRadius);
    }

    /**
     * 检查给定点是否靠近水平边界。（如果点在水平边缘上）
     */
    private static boolean isOnHorizontalEdge(float x, float y, float left, float right, float edgeY, float targetRadius) {
        // 检查 x 坐标是否在左右两边之间
        return (x > left && x < right) && Math.abs(y - edgeY) <= targetRadius;
    }

    /**
     * 检查给定点是否靠近垂直边界。（如果点在垂直边缘上）
     */
    private static boolean isOnVerticalEdge(float x, float y, float edgeX, float top, float bottom, float targetRadius) {
        // 检查 y 坐标是否在上下两边之间
        return Math.abs(x - edgeX) <= targetRadius && y > top && y < bottom;
    }

    /**
     * 检查给定点是否位于矩形区域内。
     */
    private static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
        // Bounds are strict, so a touch exactly on the border (x == left) is not inside and can
        // only match a corner or an edge.
        return x > left && x < right && y > top && y < bottom;
    }
}
