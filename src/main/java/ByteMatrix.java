/**
 * Stores several rows of bytes of equal length, rounded up to a power of two, and reads, writes
 * and increments cells with the index masked to that length, so any int index, negative ones
 * included, wraps onto the row.
 */
final class ByteMatrix
{
    private byte[][] cells;
    private int mask;
    
    ByteMatrix(final int layers, final int length) {
        // the row length is rounded up to a power of two so indices can wrap with a mask
        int bits = 0;
        while (1 << bits < length) {
            ++bits;
        }
        this.cells = new byte[layers][1 << bits];
        System.out.println("RMap length " + this.cells[0].length);
        // Example: length 23 gives 32 cells and mask 31, so index 33 maps to cell 1 and index -1
        // to cell 31.
        this.mask = (1 << bits) - 1;
    }
    
    final void fillRow(final int layer, final byte value) {
        final byte[] array = this.cells[layer];
        for (int i = 0; i < array.length; ++i) {
            array[i] = value;
        }
    }
    
    final void incrementCell(final int layer, final int index) {
        ++this.cells[layer][this.mask & index];
    }
    
    final void setCell(final int layer, final int index, final byte value) {
        this.cells[layer][this.mask & index] = value;
    }
    
    final byte getCell(final int layer, final int index) {
        return this.cells[layer][this.mask & index];
    }
}
