public final class GameScreen extends GameCanvas {
    private static int fogStart;
    private static int fogColor;
    private static int paletteIndex;
    static final int CENTER_X;
    private static short[][][] frameCommands;
    private static int[] frameCounts;
    private static int offsetU;
    private static int offsetV;
    static int cameraBase;
    static int carY;
    private static int difficulty;
    static int projectionScale;
    static int[] actorY;
    static int[] segmentDepth;
    static int[] actorAngle;
    private static int[] actorTargets;
    private static int[] actorLinks;
    static final int FLAG_A;
    static int frameCounter3;
    private static boolean paused;
    private static int[] entityOrder;

    private static void drawSegmentRow(int i, int k, int paletteSel, int flags) {
        int rgb = 0;
        boolean useLeft = (flags & 1 << 11) != 0;
        boolean flip = (flags & 1 << 10) != 0;
        int y0 = actorY[k];
        int z0 = segmentDepth[k];
        int a0 = actorAngle[k];
        int y1 = actorY[k + 1];
        int z1 = segmentDepth[k + 1];
        int a1 = actorAngle[k + 1];
        int n = frameCounts[i];
        for (int j = 0; j < n; j++) {
            short[] in = frameCommands[i][j];
            // command 0 sets the current colour
            if (in[0] == 0) {
                rgb = (in[1] << 16) + (in[2] << 8) + in[3];
                continue;
            }
            // command 2: filled triangle
            if (in[0] == 2) {
                if (in[11] == 2 && k >= 11)
                    continue;
                if (in[11] == 3 && k >= 7)
                    continue;
                if (in[11] == 4 && k < 11)
                    continue;
                int t0 = in[3];
                int t1 = in[6];
                int t2 = in[9];
                int u0 = 1024 - t0;
                int u1 = 1024 - t1;
                int u2 = 1024 - t2;
                int za = (z1 * t0 >> 10) + (z0 * u0 >> 10);
                int zb = (z1 * t1 >> 10) + (z0 * u1 >> 10);
                int zc = (z1 * t2 >> 10) + (z0 * u2 >> 10);
                int zmax = za > zb ? za : zb;
                if ((zmax = zmax > zc ? zmax : zc) < 10)
                    continue;
                int oa = paletteSel;
                int ob = paletteSel;
                int oc = paletteSel;
                if ((in[1] & 1 << 14) != 0) {
                    oa = ob = oc = paletteSel != 0 ? cameraBase + paletteSel : (useLeft ? actorTargets[k] : actorLinks[k]);
                }
                int xa = oa + ((useLeft ? -in[2] : in[2]) + ((y1 * t0 >> 10) + (y0 * u0 >> 10)));
                int xb = ob + ((useLeft ? -in[5] : in[5]) + ((y1 * t1 >> 10) + (y0 * u1 >> 10)));
                int xc = oc + ((useLeft ? -in[8] : in[8]) + ((y1 * t2 >> 10) + (y0 * u2 >> 10)));
                int ya = in[4] + ((a1 * t0 >> 10) + (a0 * u0 >> 10));
                int yb = in[7] + ((a1 * t1 >> 10) + (a0 * u1 >> 10));
                int yc = in[10] + ((a1 * t2 >> 10) + (a0 * u2 >> 10));
                int col2 = rgb;
                if (za <= (fogStart + (9216 - fogStart)) || zb <= (fogStart + (9216 - fogStart)) || zc <= (fogStart + (9216 - fogStart))) {
                    if (za <= 10 && zb <= 10 && zc <= 10)
                        continue;
                    if ((in[1] & 256) == 0 || za <= 6912 || zb <= 6912 || zc <= 6912) {
                        if ((in[1] & 1 << 12) != 0)
                            continue;
                        int fogRatio = 0;
                        if (za > fogStart)
                            fogRatio = ((za - fogStart) << 8) / (9216 - fogStart);
                        if (fogRatio != 0) {
                            int fc = ((in[1] & 512) != 0) ? blendFog(paletteIndex, (xa + xb + xc) / 3, fogColor) : fogAt(paletteIndex, (xa + xb + xc) / 3);
                            col2 = blendColor(fc, col2, fogRatio);
                        }
                        GameCanvas.graphics.setColor(col2);
                        // vertices in front of the near plane (z = 10) are moved onto it
                        if (za < 10 && zb < 10) {
                            xa = xc + (((xa - xc) << 12) / (za - zc) * (10 - zc) >> 12);
                            xb = xc + (((xb - xc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            ya = yc + (((ya - yc) << 12) / (za - zc) * (10 - zc) >> 12);
                            yb = yc + (((yb - yc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            za = zb = 10;
                        } else if (zb < 10 && zc < 10) {
                            xb = xa + (((xb - xa) << 12) / (zb - za) * (10 - za) >> 12);
                            xc = xa + (((xc - xa) << 12) / (zc - za) * (10 - za) >> 12);
                            yb = ya + (((yb - ya) << 12) / (zb - za) * (10 - za) >> 12);
                            yc = ya + (((yc - ya) << 12) / (zc - za) * (10 - za) >> 12);
                            zb = zc = 10;
                        } else if (za < 10 && zc < 10) {
                            xa = xb + (((xa - xb) << 12) / (za - zb) * (10 - zb) >> 12);
                            xc = xb + (((xc - xb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            ya = yb + (((ya - yb) << 12) / (za - zb) * (10 - zb) >> 12);
                            yc = yb + (((yc - yb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            za = zc = 10;
                        } else if (za < 10) {
                            // one vertex is clipped: the rest forms a quad, drawn as two triangles
                            int ax = xa + (((xb - xa) << 12) / (zb - za) * (10 - za) >> 12);
                            int ay = ya + (((yb - ya) << 12) / (zb - za) * (10 - za) >> 12);
                            int sax = CENTER_X + ax * projectionScale / 10;
                            int say = carY - ay * projectionScale / 10;
                            int scx = CENTER_X + xc * projectionScale / zc;
                            int scy = carY - yc * projectionScale / zc;
                            drawTriangle(sax, say,
                                    CENTER_X + xb * projectionScale / zb, carY - yb * projectionScale / zb,
                                    scx, scy);
                            int bx = xa + (((xc - xa) << 12) / (zc - za) * (10 - za) >> 12);
                            int by = ya + (((yc - ya) << 12) / (zc - za) * (10 - za) >> 12);
                            drawTriangle(sax, say,
                                    scx, scy,
                                    CENTER_X + bx * projectionScale / 10, carY - by * projectionScale / 10);
                            continue;
                        } else if (zb < 10) {
                            int bx = xb + (((xc - xb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            int by = yb + (((yc - yb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            int sax = CENTER_X + xa * projectionScale / za;
                            int say = carY - ya * projectionScale / za;
                            int sbx = CENTER_X + bx * projectionScale / 10;
                            int sby = carY - by * projectionScale / 10;
                            drawTriangle(sax, say,
                                    sbx, sby,
                                    CENTER_X + xc * projectionScale / zc, carY - yc * projectionScale / zc);
                            int ax = xb + (((xa - xb) << 12) / (za - zb) * (10 - zb) >> 12);
                            int ay = yb + (((ya - yb) << 12) / (za - zb) * (10 - zb) >> 12);
                            drawTriangle(sax, say,
                                    CENTER_X + ax * projectionScale / 10, carY - ay * projectionScale / 10,
                                    sbx, sby);
                            continue;
                        } else if (zc < 10) {
                            int ax = xc + (((xa - xc) << 12) / (za - zc) * (10 - zc) >> 12);
                            int ay = yc + (((ya - yc) << 12) / (za - zc) * (10 - zc) >> 12);
                            int sbx = CENTER_X + xb * projectionScale / zb;
                            int sby = carY - yb * projectionScale / zb;
                            int scx = CENTER_X + ax * projectionScale / 10;
                            int scy = carY - ay * projectionScale / 10;
                            drawTriangle(CENTER_X + xa * projectionScale / za, carY - ya * projectionScale / za,
                                    sbx, sby,
                                    scx, scy);
                            int bx = xc + (((xb - xc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            int by = yc + (((yb - yc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            drawTriangle(scx, scy,
                                    sbx, sby,
                                    CENTER_X + bx * projectionScale / 10, carY - by * projectionScale / 10);
                            continue;
                        }
                        drawTriangle(CENTER_X + xa * projectionScale / za, carY - ya * projectionScale / za,
                                CENTER_X + xb * projectionScale / zb, carY - yb * projectionScale / zb,
                                CENTER_X + xc * projectionScale / zc, carY - yc * projectionScale / zc);
                        continue;
                    }
                }
                continue;
            }
            // command 1: filled rectangle
            if (in[0] == 1) {
                if (in[8] == 2 && k >= 11)
                    continue;
                if (in[8] == 3 && k >= 7)
                    continue;
                if (in[8] == 4 && k < 11)
                    continue;
                int t0 = in[3];
                int t1 = in[6];
                int u0 = 1024 - t0;
                int u1 = 1024 - t1;
                int za = (z1 * t0 >> 10) + (z0 * u0 >> 10);
                if (za < 10)
                    continue;
                int zb = (z1 * t1 >> 10) + (z0 * u1 >> 10);
                int oa = paletteSel != 0 ? cameraBase + paletteSel : (useLeft ? actorTargets[k] : actorLinks[k]);
                int ob = oa;
                int xa = oa + ((useLeft ? -in[2] : in[2]) + ((y1 * t0 >> 10) + (y0 * u0 >> 10)));
                int xb = ob + ((useLeft ? -in[5] : in[5]) + ((y1 * t1 >> 10) + (y0 * u1 >> 10)));
                int ya = in[4] + ((a1 * t0 >> 10) + (a0 * u0 >> 10));
                int yb = in[7] + ((a1 * t1 >> 10) + (a0 * u1 >> 10));
                int sx0 = CENTER_X + xa * projectionScale / za;
                int sx1 = CENTER_X + xb * projectionScale / zb;
                int sy0 = carY - ya * projectionScale / za;
                int sy1 = carY - yb * projectionScale / zb;
                if (sx0 == sx1 && sy0 == sy1)
                    continue;
                if (sx0 > sx1) {
                    int t = sx0;
                    sx0 = sx1;
                    sx1 = t;
                }
                if (sy0 > sy1) {
                    int t = sy0;
                    sy0 = sy1;
                    sy1 = t;
                }
                int fogRatio = 0;
                if (za > fogStart)
                    fogRatio = ((za - fogStart) << 8) / (9216 - fogStart);
                if (fogRatio != 0) {
                    int fc = fogAt(paletteIndex, (sx0 + sx1) / 2);
                    rgb = blendColor(fc, rgb, fogRatio);
                }
                GameCanvas.graphics.setColor(rgb);
                fillClipped(sx0, sy0, sx1 - sx0, sy1 - sy0);
                continue;
            }
            // command 3: line
            if (in[0] == 3) {
                if (in[8] == 2 && k >= 11)
                    continue;
                if (in[8] == 3 && k >= 7)
                    continue;
                if (in[8] == 4 && k < 11)
                    continue;
                int t0 = in[3];
                int t1 = in[6];
                int u0 = 1024 - t0;
                int u1 = 1024 - t1;
                int za = (z1 * t0 >> 10) + (z0 * u0 >> 10);
                int zb = (z1 * t1 >> 10) + (z0 * u1 >> 10);
                if (za < 10 && zb < 10)
                    continue;
                int oa = paletteSel != 0 ? cameraBase + paletteSel : (useLeft ? actorTargets[k] : actorLinks[k]);
                int ob = oa;
                int ya = in[4] + ((a1 * t0 >> 10) + (a0 * u0 >> 10));
                int yb = in[7] + ((a1 * t1 >> 10) + (a0 * u1 >> 10));
                int xa = oa + ((useLeft ? -in[2] : in[2]) + ((y1 * t0 >> 10) + (y0 * u0 >> 10)));
                int xb = ob + ((useLeft ? -in[5] : in[5]) + ((y1 * t1 >> 10) + (y0 * u1 >> 10)));
                if (za < 10) {
                    xa = xb - (xb - xa) * (zb - 10) / (zb - za);
                    ya = yb - (yb - ya) * (zb - 10) / (zb - za);
                    za = 10;
                } else if (zb < 10) {
                    xb = xa - (xa - xb) * (za - 10) / (za - zb);
                    yb = ya - (ya - yb) * (za - 10) / (za - zb);
                    zb = 10;
                }
                int sx0 = CENTER_X + xa * projectionScale / za;
                int sx1 = CENTER_X + xb * projectionScale / zb;
                int sy0 = carY - ya * projectionScale / za;
                int sy1 = carY - yb * projectionScale / zb;
                if (sx0 == sx1 && sy0 == sy1)
                    continue;
                int fogRatio = 0;
                if (za > fogStart)
                    fogRatio = ((za - fogStart) << 8) / (9216 - fogStart);
                if (fogRatio != 0) {
                    int fc = fogAt(paletteIndex, (sx0 + sx1) / 2);
                    rgb = blendColor(fc, rgb, fogRatio);
                }
                GameCanvas.graphics.setColor(rgb);
                // clip the line horizontally against the clip rectangle before drawing it
                int clipX = GameCanvas.graphics.getClipX();
                int clipRight = clipX + GameCanvas.graphics.getClipWidth();
                int clipY = GameCanvas.graphics.getClipY();
                int clipBottom = clipY + GameCanvas.graphics.getClipHeight();
                int minX;
                int maxX;
                if (sx0 < sx1) {
                    if (sx0 >= clipRight || sx1 < clipX)
                        continue;
                    minX = sx0;
                    maxX = sx1;
                    if (sx0 < clipX) {
                        sy0 += (sy1 - sy0) * (clipX - sx0) / (sx1 - sx0);
                        sx0 = clipX;
                        minX = clipX;
                    }
                    if (sx1 >= clipRight) {
                        sy1 -= (sy1 - sy0) * (sx1 - clipRight + 1) / (sx1 - sx0);
                        maxX = sx1 = clipRight - 1;
                    }
                } else if (sx0 == sx1) {
                    if (sy0 == sy1 || sx0 >= clipRight || sx0 < clipX
                            || Math.max(sy0, sy1) < clipY || Math.min(sy0, sy1) >= clipBottom)
                        continue;
                    maxX = sx0;
                    minX = sx0;
                } else {
                    if (sx1 >= clipRight || sx0 < clipX)
                        continue;
                    minX = sx1;
                    maxX = sx0;
                    if (sx1 < clipX) {
                        sy1 += (sy0 - sy1) * (clipX - sx1) / (sx0 - sx1);
                        sx1 = clipX;
                        minX = clipX;
                    }
                    if (sx0 >= clipRight) {
                        sy0 -= (sy0 - sy1) * (sx0 - clipRight + 1) / (sx0 - sx1);
                        maxX = sx0 = clipRight - 1;
                    }
                }
                if (sy0 < sy1 ? sy0 < clipBottom && sy1 >= clipY
                        : sy0 == sy1
                        ? sx0 != sx1 && sy0 < clipBottom && sy0 >= clipY && minX < clipRight && maxX >= clipX
                        : sy1 < clipBottom && sy0 >= clipY)
                    GameCanvas.drawLine(sx0, sy0, sx1, sy1);
                continue;
            }
            // command 6: sprite, animated or showing a digit of a time
            if (in[0] != 6)
                continue;
            if (in[9] == 2 && k >= 11)
                continue;
            if (in[9] == 3 && k >= 7)
                continue;
            if (in[9] == 4 && k < 11)
                continue;
            int t0 = in[3];
            int t1 = in[6];
            int depth = segmentDepth[k] + t0;
            if (depth < 10)
                continue;
            int sub = in[8] & 0xFF;
            int ox0 = useLeft
                    ? ((paletteSel != 0 ? cameraBase + paletteSel : actorTargets[k]) - in[2] + (y1 * t0 / 1024 + y0 * (1024 - t0) / 1024))
                    : ((paletteSel != 0 ? cameraBase + paletteSel : actorLinks[k]) + in[2] + (y1 * t0 / 1024 + y0 * (1024 - t0) / 1024));
            int ox1 = useLeft
                    ? ((paletteSel != 0 ? cameraBase + paletteSel : actorTargets[k]) - in[5] + (y1 * t1 / 1024 + y0 * (1024 - t1) / 1024))
                    : ((paletteSel != 0 ? cameraBase + paletteSel : actorLinks[k]) + in[5] + (y1 * t1 / 1024 + y0 * (1024 - t1) / 1024));
            int oaz = a1 * t0 / 1024 + a0 * (1024 - t0) / 1024;
            int kz = (projectionScale << 12) / depth;
            int maxW = Math.abs(ox1 - ox0) * kz;
            int sa = CENTER_X + (ox0 * kz >> 12);
            int sb = CENTER_X + (ox1 * kz >> 12);
            int sz = carY - GameCanvas.kprojBase(oaz * kz);
            if (in[10] != 0) {
                int idx = in[11] & 0xF;
                int period = in[10];
                int t = tickCounter % period;
                if (idx == 1 && frameCounter3 == 46 && difficulty < 3) {
                    t = 0;
                } else if (idx == 1 && frameCounter3 != 46) {
                    t = period - 1;
                } else if (idx == 1) {
                    period = 4000;
                    t = 4000 - (offsetV + offsetU);
                    period++;
                }
                int imgW = maxW / Effects.kiter(sub, 0, 0, scaleFactor, true);
                int sy = sz - (in[4] * kz >> 12);
                int xEnd = useLeft ? (flip ? Math.max(sa, sb) : Math.min(sa, sb)) : Math.min(sa, sb);
                Effects.drawAnimated(sub, 0, imgW, xEnd, sy, flip ? 1 : 0, t, period, true);
            } else {
                int iter = 0;
                if ((in[11] & 0xF) == 2) {
                    // digit of a stored time: minutes, seconds and thousandths
                    int q = in[11] >> 4;
                    int aIn = entityOrder[(q - 1) / 7];
                    int part = (q - 1) % 7 + 1;
                    int ms = (Math.abs(aIn) & scaleFactor - 1) * 999 / scaleFactor;
                    int totalSec = Math.abs(aIn) >> 12;
                    int mnInt = totalSec / 60;
                    int secInt = totalSec % 60;
                    switch (part) {
                        case 1 -> iter = mnInt / 10;
                        case 2 -> iter = mnInt % 10;
                        case 3 -> iter = secInt / 10;
                        case 4 -> iter = secInt % 10;
                        case 5 -> iter = ms / 100;
                        case 6 -> iter = ms % 100 / 10;
                        case 7 -> iter = ms % 10;
                    }
                    iter++;
                }
                int imgW = maxW / Effects.kiter(sub, iter, 0, scaleFactor, true);
                int sy = sz - (in[4] * kz >> 12);
                int xEnd = useLeft ? (flip ? Math.max(sa, sb) : Math.min(sa, sb)) : Math.min(sa, sb);
                Effects.mov(sub, iter, imgW, xEnd, sy, flip ? 1 : 0, true);
            }
        }
    }
}
