/**
 * Precomputes the taps and weights for resizing one axis from srcSize to dstSize samples, using
 * ImageResampler.kernelAt. Weights are in 1/16384 units, so 16384 means 1.0. The taps for
 * destination i are the srcIndex/weight entries from rowStart[i] up to rowStart[i + 1].
 * buildWeights rebuilds the arrays only when srcSize, dstSize or shift differs from the last call.
 */
final class ResampleTable {

    short[] srcIndex;
    short[] weight;
    short[] rowStart;
    private ImageResampler resampler;
    private int cachedSrcSize;
    private int cachedDstSize;
    private int cachedShift;

    ResampleTable(ImageResampler resampler) {
        this.resampler = resampler;
    }

    final void buildWeights(int srcSize, int dstSize, int shift) {
        if (srcSize != cachedSrcSize || dstSize != cachedDstSize || shift != cachedShift) {
            cachedSrcSize = srcSize;
            cachedDstSize = dstSize;
            cachedShift = shift;
            weight = null;
            srcIndex = null;
            rowStart = null;

            // These are the size ratios in 1/16384 units, measured between end samples so the
            // first and last pixels line up. max(..., 1) keeps a size of 1 from dividing by zero.
            // For src 101 and dst 51, srcDivDst is 32768 (2.0) and dstDivSrc is 8192 (0.5).
            int dstDivSrc = (Math.max(dstSize - 1, 1) << 14) / Math.max(srcSize - 1, 1);
            int srcDivDst = (Math.max(srcSize - 1, 1) << 14) / Math.max(dstSize - 1, 1);
            int phase = shift * srcDivDst >> 14;
            boolean downscale = dstSize < srcSize;
            // When downscaling, the kernel reach is three source steps; otherwise it is a fixed
            // 3.0. The capacity is taps per row times dstSize plus 1/8 and 100 spare. For src 101
            // and dst 51 that is 12 * 51 = 612, then 688, then 788.
            int support = downscale ? srcDivDst * 3 : 49152;
            int capacity = (support + support + 1 >> 14) * dstSize;
            capacity += capacity >> 3;
            capacity += 100;

            rowStart = new short[dstSize + 1];
            srcIndex = new short[capacity];
            weight = new short[capacity];

            int outIndex = 0;
            for (int dstIndex = 0; dstIndex < dstSize; dstIndex++) {
                int center = dstIndex * srcDivDst - phase;
                // The arithmetic shift floors the reach's start to a whole source index even when
                // it is negative near the left edge.
                int firstTap = center - support >> 14 << 14;
                int lastTap = (center + support | 0x3fff) + 1 >> 14;

                rowStart[dstIndex] = (short) outIndex;
                for (int tap = firstTap >> 14; tap <= lastTap; tap++) {
                    int distance = center - (tap << 14);
                    // When downscaling, the distance is compressed so the kernel stretches over
                    // more source samples. Scaling each sample by the same ratio keeps the row
                    // total near 1.0.
                    if (downscale) {
                        distance = distance * dstDivSrc >> 14;
                    }

                    int sample = resampler.kernelAt(distance);
                    if (downscale) {
                        sample = sample * dstDivSrc >> 14;
                    }

                    // Zero-weight taps are not stored. Taps outside the source reuse the nearest
                    // edge sample.
                    if (sample != 0) {
                        int clampedIndex;
                        if (tap < 0) {
                            clampedIndex = 0;
                        } else if (tap >= srcSize) {
                            clampedIndex = srcSize - 1;
                        } else {
                            clampedIndex = tap;
                        }
                        srcIndex[outIndex] = (short) clampedIndex;
                        weight[outIndex] = (short) sample;
                        outIndex++;
                        outIndex = (short) outIndex;
                    }
                }

                // If a row stored no taps, peakIndex stays 0, and the correction below is added to
                // entry 0.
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
            // The final entry marks the end of the last row's taps.
            rowStart[dstSize] = (short) outIndex;
        }
    }
}
