package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图辅助类，提供各种绘制操作的静态方法。
 *
 * 功能分类：
 * ───────────────────────────────────────────────────────────────────
 * 文本绘制：
 *   - drawScrollingText()  - 滚动显示文本
 *   - drawWrappedText()    - 自动换行显示长文本
 *
 * 图形绘制：
 *   - fillTranslucentRect() - 半透明矩形填充
 *
 * 坐标工具：
 *   - getAnchoredPos()     - 根据锚点计算实际坐标
 *
 * 裁剪管理：
 *   - saveClip() / restoreClip()
 */
public final class Painter {

    /* ========== 静态缓冲区 ========== */
    
    /** 半透明效果图片缓存 */
    public static Image overlayImage = null;

    /** 滚动文本内容数组 */
    public static String[] scrollTexts = new String[5];
    
    /** 滚动偏移量数组 */
    public static int[] scrollOffsets = new int[5];
    
    /** 滚动槽位索引 */
    public static int scrollIndex = 0;
    
    /* ========== 裁剪区域保存 ========== */
    
    private static int savedClipX;      // 裁剪区域 X
    private static int savedClipY;      // 裁剪区域 Y
    private static int savedClipW;      // 裁剪区域宽度
    private static int savedClipH;      // 裁剪区域高度

    /* ==================== 裁剪管理 ==================== */

    /**
     * 保存当前裁剪区域。
     * 
     * <p>使用场景：在修改裁剪区域前保存当前状态，
     * 完成绘制后再调用 restoreClip() 恢复。
     * 
     * @param g 图形上下文
     */
    public static final void saveClip(Graphics g) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipW = g.getClipWidth();
        savedClipH = g.getClipHeight();
    }

    /**
     * 恢复保存的裁剪区域。
     */
    public static final void restoreClip(Graphics g) {
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /* ==================== 文本绘制 ==================== */

    /**
     * 绘制带换行的长文本。
     * 
     * <p>换行规则（每个字符按 9 像素宽计算）：
     * <ol>
     *   <li>遇到空格且下一个单词放不下时换行</li>
     *   <li>遇到 '&' 字符强制换行</li>
     *   <li>超出宽度时换行</li>
     *   <li>遇到文本结尾时输出剩余部分</li>
     * </ol>
     * 
     * <p>UiForm.hasBuyer 为真时：对齐方式 17 下以 "Open Condition" 或 "Effect"
     * 开头的行用红色；对齐方式 20 下遇到含 'x' 的行后改用红色。
     * 
     * @param g Graphics 绘制上下文
     * @param text 要绘制的文本
     * @param rm 每行绘制时附加的 y 偏移
     * @param x 绘制区域左起 x 坐标
     * @param y 绘制区域顶部 y 坐标
     * @param w 绘制区域宽度 (像素)
     * @param h 绘制区域高度 (像素)
     * @param format 对齐方式，17 为水平居中，20 为左对齐，其他值不绘制
     * @param color 文本主要颜色 (RGB)
     * @param border 文本边框颜色 (RGB)
     * @return 绘制后的文本总高度
     */
    public static final int drawWrappedText(Graphics g, String text, int rm, int x, int y, int w, int h, int format, int color, int border) {
        // Each line sets its own clip, so the caller's clip is saved here and restored at the end.
        saveClip(g);
        String linevar = null;
        int yOff = y;
        int x2 = x;
        int drawColor = color;
        int lineWidth = 0;
        int e = 0;
        int lineEnd = 0;

        for (int i = 0; i < text.length(); ++i) {
            // Every character counts as 9 px, added before the character is examined.
            lineWidth += 9;
            char c = text.charAt(i);
            if (c == ' ') {
                String next = text.substring(i + 1);
                if (next != null && next.length() > 0) {
                    // Looks ahead to the next space. For example, w=90 with lineWidth 54 and a
                    // 5-letter word gives 54+45 = 99 > 90, so the line breaks here. The last word
                    // has no following space and is left to the width check.
                    int fSpace = next.indexOf(32);
                    if (fSpace > -1 && lineWidth + fSpace * 9 > w) {
                        // The line excludes the space, and the next line starts after it.
                        linevar = text.substring(e, i - 1 + 1);
                        e = i + 1;
                        lineWidth = 0;
                    }
                }
            }
            
            // The '&' itself is never drawn.
            if (c == '&') {
                linevar = text.substring(e, i - 1 + 1);
                e = i + 1;
                lineWidth = 0;
            } else if (lineWidth > w) {
                // 当前字符放不下，退回一格留到下一行处理
                --i;
                linevar = text.substring(e, i + 1);
                lineWidth = 0;
                e = i + 1;
            } else if (i == text.length() - 1) {
                linevar = text.substring(e, i + 1);
                lineWidth = 0;
            }

            if (linevar != null) {
                g.setClip(x, y, w, h);
                switch (format) {
                    case 17: {
                        x2 = x + (w >> 1);
                        drawColor = FrameManager.hasBuyer && (linevar.startsWith("Open Condition") || linevar.startsWith("Effect")) ? 16711680 : color;
                        TextRenderer.drawOutlinedText(g, linevar, x2, yOff + rm, format, drawColor, border);
                        break;
                    }
                    case 20: {
                        if (FrameManager.hasBuyer && linevar.indexOf(120) != -1) {
                            drawColor = 16711680;
                        }
                        TextRenderer.drawOutlinedText(g, linevar, x2, yOff + rm, format, drawColor, border);
                        break;
                    }
                }
                // Line height is fixed at 15 px, so 3 lines return 45. Empty text returns 0.
                lineEnd = yOff + 15;
                linevar = null;
                yOff = lineEnd;
            }
        }
        restoreClip(g);
        return lineEnd - y;
    }

    /**
     * 绘制滚动文本。
     * 
     * <p>特点：
     * <ul>
     *   <li>支持多个文本槽位同时滚动</li>
     *   <li>自动裁剪到矩形区域</li>
     * </ul>
     * 
     * <p>注意：
     * <ul>
     *   <li>scrollIndex 全局滚动索引，每调用一次 +1</li>
     *   <li>文本滚出后从区域右侧重新开始</li>
     *   <li>文本变化时自动重置滚动位置</li>
     * </ul>
     * 
     * @param g Graphics 绘制上下文
     * @param text 要绘制的文本内容
     * @param rect 绘制矩形区域
     * @param color 文本颜色 (RGB)
     * @param border_color 文本边框颜色 (RGB)
     * @param textAnchor 文本锚点，为 3 时按左上角锚点下移 10 像素绘制
     */
    public static final void drawScrollingText(Graphics g, String text, Rect rect, int color, int border_color, int textAnchor) {
        // The slot advances before the empty check, so every call uses one. Starting from 0, slot
        // 0 is never used, and a fifth call without resetting scrollIndex overruns the five-entry
        // arrays.
        ++scrollIndex;
        if (text == null || text == "") {
            return;
        }
        if (scrollTexts[scrollIndex] == null || !scrollTexts[scrollIndex].equals(text)) {
            // A negative start offset places new text mid-box. With width 100 the text starts at
            // rect.x + 51, then moves left 3 px per call.
            Painter.scrollOffsets[scrollIndex] = (short)(-(rect.width / 2));
            scrollTexts[scrollIndex] = text;
        }
        
        Painter.saveClip(g);
        // The right 3 px of the box are left unclipped-out.
        g.setClip(rect.x, rect.y, rect.width - 3, rect.height);
        
        if (textAnchor == 3) {
            TextRenderer.drawOutlinedText(g, text, rect.x - Painter.scrollOffsets[scrollIndex] + 1, rect.y + 10, 20, color, border_color);
        } else {
            TextRenderer.drawOutlinedText(g, text, rect.x - Painter.scrollOffsets[scrollIndex] + 1, rect.y, textAnchor, color, border_color);
        }
        
        Painter.scrollOffsets[scrollIndex] += 3;
        // Once the text has scrolled past its full measured width, it restarts from the box's
        // right edge.
        if (Painter.scrollOffsets[scrollIndex] > GameFont.measureText(text)) {
            Painter.scrollOffsets[scrollIndex] = (short)(-rect.width);
        }
        
        Painter.restoreClip(g);
    }

    /* ==================== 图形绘制 ==================== */

    /**
     * 绘制半透明矩形。
     * 
     * <p>实现方式：
     * <ul>
     *   <li>首次调用时创建半宽半高的图片并缓存</li>
     *   <li>在 4 个位置平铺绘制该图片</li>
     * </ul>
     * 
     * <p>颜色格式：ARGB 格式 0xAARRGGBB，使用 createRGBImage 保留 alpha。
     * 
     * @param g Graphics 绘制上下文
     * @param x 绘制区域左起 x 坐标
     * @param y 绘制区域顶部 y 坐标
     * @param w 绘制区域宽度 (像素)
     * @param h 绘制区域高度 (像素)
     * @param color ARGB 颜色值 (0xAARRGGBB)
     */
    public static final void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int color) {
        // Halves truncate. For example, w=101 gives two 50 px tiles covering 100 px.
        int halfW = w >> 1;
        int halfH = h >> 1;
        
        // The image is cached for the first call's size and colour. Later calls with other values
        // reuse it unchanged.
        if (overlayImage == null) {
            int i = (halfW * halfH);
            int[] rgbData = new int[i];
            --i;
            while (i >= 0) {
                rgbData[i] = color;
                --i;
            }
            overlayImage = Image.createRGBImage(rgbData, halfW, halfH, true);
        }

        /* 在 4 个位置绘制半透明图片 */
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 2; ++j) {
                // Anchor 20 is TOP|LEFT.
                g.drawImage(overlayImage, halfW * i + x, halfH * j + y, 20);
            }
        }
    }

    /* ==================== 坐标工具 ==================== */

    /**
     * 根据锚点计算实际坐标。
     * 
     * <p>锚点类型：
     * <ul>
     *   <li>BOTTOM (0x20) - y 加上高度</li>
     *   <li>HCENTER (0x01) - x 加上宽度的一半</li>
     *   <li>RIGHT (0x08) - x 加上宽度</li>
     * </ul>
     * 
     * @param rect 矩形区域 [x, y, width, height]
     * @param anchor 锚点类型
     * @param followCamera 是否减去相机偏移
     *                    true  = 返回相对于相机的坐标
     *                    false = 返回绝对世界坐标
     * @return short 数组，包含绘制起始坐标 {x, y}
     */
    public static final short[] getAnchoredPos(short[] rect, int anchor, boolean followCamera) {
        // Builds a new array, so rect is left unchanged.
        short[] scaled = {rect[0], rect[1]};
        
        if ((anchor & 0x20) != 0) {
            scaled[1] += rect[3];
        }
        // HCENTER takes precedence over RIGHT.
        if ((anchor & 1) != 0) {
            scaled[0] += rect[2] >> 1;
        } else if ((anchor & 8) != 0) {
            scaled[0] += rect[2];
        }
        
        if (followCamera) {
            scaled[0] -= CGame.cameraX;
            scaled[1] -= CGame.cameraY;
        }
        return scaled;
    }
}
