final class ResampleTable {

    short[] srcIndex;
    short[] weight;
    short[] rowStart;
    private ImageResampler kernel;
    private int cachedWidth;
    private int cachedHeight;
    private int cachedMode;

    ResampleTable(ImageResampler resampler) {
        kernel = resampler;
    }

    final void buildWeights(int srcWidth, int dstHeight, int mode) {
        if (srcWidth != cachedWidth || dstHeight != cachedHeight || mode != cachedMode) {
            cachedWidth = srcWidth;
            cachedHeight = dstHeight;
            cachedMode = mode;
            weight = null;
            srcIndex = null;
            rowStart = null;

            int dstDivSrc = (Math.max(dstHeight - 1, 1) << 14) / Math.max(srcWidth - 1, 1);
            int srcDivDst = (Math.max(srcWidth - 1, 1) << 14) / Math.max(dstHeight - 1, 1);
            int phase = mode * srcDivDst >> 14;
            boolean downscale = dstHeight < srcWidth;
            int support = downscale ? srcDivDst * 3 : 49152;
            int capacity = (support + support + 1 >> 14) * dstHeight;
            capacity += capacity >> 3;
            capacity += 100;

            rowStart = new short[dstHeight + 1];
            srcIndex = new short[capacity];
            weight = new short[capacity];

            int outIndex = 0;
            for (int dstIndex = 0; dstIndex < dstHeight; dstIndex++) {
                int center = dstIndex * srcDivDst - phase;
                int firstTap = center - support >> 14 << 14;
                int lastTap = (center + support | 0x3fff) + 1 >> 14;

                rowStart[dstIndex] = (short) outIndex;
                for (int tap = firstTap >> 14; tap <= lastTap; tap++) {
                    int distance = center - (tap << 14);
                    if (downscale) {
                        distance = distance * dstDivSrc >> 14;
                    }

                    int sample = kernel.kernelAt(distance);
                    if (downscale) {
                        sample = sample * dstDivSrc >> 14;
                    }

                    if (sample != 0) {
                        int clampedIndex;
                        if (tap < 0) {
                            clampedIndex = 0;
                        } else if (tap >= srcWidth) {
                            clampedIndex = srcWidth - 1;
                        } else {
                            clampedIndex = tap;
                        }
                        srcIndex[outIndex] = (short) clampedIndex;
                        weight[outIndex] = (short) sample;
                        outIndex++;
                        outIndex = (short) outIndex;
                    }
                }

                int sum = 0;
                short maxWeight = 0;
                int peakIndex = 0;
                for (int j = rowStart[dstIndex]; j < outIndex; j++) {
                    sum += weight[j];
                    if (weight[j] > maxWeight) {
                        maxWeight = weight[j];
                        peakIndex = j;
                    }
                }

                // put the rounding error on the largest weight so the row sums to 1.0 (16384)
                weight[peakIndex] = (short) (weight[peakIndex] + (16384 - sum));
            }
            rowStart[dstHeight] = (short) outIndex;
        }
    }
}
