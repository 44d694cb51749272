/*
 * Reads a packed image archive from a stream and rebuilds single images from it on demand. The
 * constructor checks a signature and format version, then reads the entry names and a set of
 * shared palette blocks. When a PixelFilter is given, it may recolour those blocks, and their
 * checksums are recomputed. It also reads two header values and a byte array for each name.
 * getImage joins one name's header values, its palette block and its data, with fresh CRC-32
 * checksums, and decodes the result into a Glyph.
 */
import com.jalrorel.sdk.android.Glyph;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

final class ImagePack
{
private Hashtable entries = new Hashtable();
private Hashtable dataByName = new Hashtable();
private byte[][] images;
/**
 * Built on the first crc32 call and then shared by every instance.
 */
private static int[] crcTable;

/**
 * Big-endian: bytes {0, 0, 1, 2} give 258; writeInt below stores the same layout.
 */
private static int readInt(byte[] arr, int off) {
return (arr[off + 0] & 0xFF) << 24 | (arr[off + 1] & 0xFF) << 16 | (arr[off + 2] & 0xFF) << 8 | (arr[off + 3] & 0xFF) << 0;
}

private static void writeInt(byte[] arr, int off, int value) {
arr[off + 0] = (byte) (value >>> 24);
arr[off + 1] = (byte) (value >>> 16);
arr[off + 2] = (byte) (value >>> 8);
arr[off + 3] = (byte) value;
}

/**
 * Table-driven CRC-32 with the reflected polynomial: the register starts at all ones, is updated
 * one byte at a time, and is inverted at the end.
 */
public static final int crc32(byte[] data, int off, int length) {
if (crcTable == null) {
crcTable = new int[256];
for (int n = 0; n < 256; n++) {
int c = n;
for (int k = 0; k < 8; k++) {
if ((c & 1) != 0) c = 0xEDB88320 ^ c >>> 1; else {
c = c >>> 1;
}
}
crcTable[n] = c;
}
}
int crc = -1;
int endIndex = off + length;
for (int i = off; i < endIndex; i++)
crc = crc >>> 8 ^ crcTable[(data[i] ^ crc) & 0xFF];
return crc ^ 0xFFFFFFFF;
}

/**
 * Little-endian base-128: each byte gives 7 bits and a set high bit means more follow, so bytes
 * 0x96 0x01 give 0x16 | 1 << 7 = 150.
 */
private static int readVarInt(DataInputStream s) throws IOException {
int b = s.readByte();
if ((b & 0x80) != 0)
return b & 0x7F | readVarInt(s) << 7;
return b;
}

ImagePack(InputStream src, PixelFilter filter) {
DataInputStream stream = new DataInputStream(src);
try {
// On a bad signature or version, both tables stay empty, so getImage returns null for every key.
if (stream.readInt() != 1212631373) { System.out.println("ImagePack: incorrect file, signature error"); } else { byte[] ver = new byte[4];
stream.read(ver);
// Only the last version byte is checked; the message shows the other three.
if (ver[3] != 6) { System.out.println("ImagePack: incorrect file format, packer version " + ver[0] + "." + ver[1] + "." + ver[2]); } else { String[] names = new String[stream.readShort()];
for (int i = 0; i < names.length; i++) names[i] = stream.readUTF();  short imageCount = stream.readShort();
// itemCounts[k] is how many consecutive names use palette block k; the extra last count covers
// names with no palette (index -1). For example, counts {2, 1, 3} with two blocks map names 0-1 to
// block 0, name 2 to block 1, and names 3-5 to -1.
int[] itemCounts = new int[imageCount + 1];
for (int i = 0; i <= imageCount; i++) itemCounts[i] = readVarInt(stream);  this.images = new byte[imageCount][];
for (int i = 0; i < imageCount; i++) {
byte[] data = new byte[stream.readShort()];
stream.readFully(data);
// A block starts with its palette chunk length at offset 0 and its data at offset 8, and its
// checksum is at paletteLength + 8; the next chunk starts 12 bytes past the palette data.
int paletteLength = readInt(data, 0);
int transparencyChunk = paletteLength + 12;
int transparencyLength = 0;
// optional tRNS chunk right after the palette chunk
if (data.length > transparencyChunk + 12 && data[transparencyChunk + 4] == 116 && data[transparencyChunk + 5] == 82 && data[transparencyChunk + 6] == 78 && data[transparencyChunk + 7] == 83) transparencyLength = readInt(data, transparencyChunk);

if (filter != null) {
// The filter gets the palette offset, the entry count at 3 bytes each (48 bytes give 16 entries)
// and the transparency offset and length; a non-null result is a replacement transparency array.
byte[] transparency; System.out.println("Pallet " + filter);
if ((transparency = filter.filter(data, 8, paletteLength / 3, transparencyChunk + 8, transparencyLength)) != null) {
// Sized for the palette chunk plus a transparency chunk of the returned length, each with 12 bytes
// of length, type and checksum around its data.
byte[] newData = new byte[transparency.length + paletteLength + 12 + 12];
System.arraycopy(data, 0, newData, 0, data.length);
transparencyLength = transparency.length;
writeInt(newData, transparencyChunk, transparencyLength);
writeInt(newData, transparencyChunk + 4, 1951551059);
System.arraycopy(transparency, 0, newData, transparencyChunk + 8, transparencyLength);
data = newData;
}
// Runs whenever a filter is given, so the palette checksum (over type and data, from offset 4)
// matches any recoloured bytes; the transparency checksum is rewritten only when that chunk
// exists.
writeInt(data, paletteLength + 8, crc32(data, 4, paletteLength + 4));
if (transparencyLength > 0) {
writeInt(data, transparencyLength + transparencyChunk + 8, crc32(data, transparencyChunk + 4, transparencyLength + 4));
}
}
this.images[i] = data;
}

for (int j = 0, k = 0, l = 0; j < names.length; j++) {
// Each entry holds the palette block index, or -1 once the names pass the last block, then two
// header values; l counts the names given to block k so far.
int[] item = { (k < images.length) ? k : -1, readVarInt(stream), readVarInt(stream) };
this.entries.put(names[j], item);
if (++l >= itemCounts[k]) {
l = 0;
k++;
}
}
// A second pass reads each name's length-prefixed data in the same name order.
for (int j = 0; j < names.length; j++) {
byte[] arr = new byte[readVarInt(stream)];
stream.readFully(arr);
this.dataByName.put(names[j], arr);
}
// Reached only on success; an IOException leaves whatever was read so far in the tables.
stream.close();
}  } } catch (IOException e) {

e.printStackTrace();
}
}


// assembles a PNG stream from the stored header values, palette chunks and image data
final Glyph getImage(String key, boolean immutable) {
// Called on every request, even for keys that are missing.
GameEngine.tickLoading();
if (!this.dataByName.containsKey(key)) {
return null;
}
int[] values = (int[]) this.entries.get(key);

try {
ByteArrayOutputStream bytes = new ByteArrayOutputStream();
DataOutputStream dataStream = new DataOutputStream(bytes);
dataStream.writeInt(1229472850);
dataStream.writeInt(values[1]);
dataStream.writeInt(values[2]);
// The header constant depends on whether the entry has a palette block.
if (values[0] >= 0) {
dataStream.writeInt(134414336);
} else {
dataStream.writeInt(134610944);
}  dataStream.writeByte(0);
dataStream.close();
byte[] ihdrData = bytes.toByteArray();
bytes.close();

bytes = new ByteArrayOutputStream();
dataStream = new DataOutputStream(bytes);
dataStream.writeInt(1229209940);
dataStream.write((byte[])this.dataByName.get(key));
dataStream.close();
byte[] idatData = bytes.toByteArray();
bytes.close();

bytes = new ByteArrayOutputStream();
dataStream = new DataOutputStream(bytes);
dataStream.writeInt(-1991225785);
dataStream.writeInt(218765834);
// The length field counts only the 13 data bytes; ihdrData is 17 bytes because it also holds the 4
// type bytes, which the checksum below covers.
dataStream.writeInt(13);
dataStream.write(ihdrData);
dataStream.writeInt(crc32(ihdrData, 0, ihdrData.length));
if (values[0] >= 0) {
// The stored palette block already carries its own lengths and checksums, so it is copied as is.
dataStream.write(this.images[values[0]]);
}
// The length is that of the raw data, leaving out the 4 type bytes at the front of idatData.
dataStream.writeInt(((byte[])this.dataByName.get(key)).length);
dataStream.write(idatData);
dataStream.writeInt(crc32(idatData, 0, idatData.length));
// The closing chunk has zero length and a fixed type and checksum.
dataStream.writeInt(0);
dataStream.writeInt(1229278788);
dataStream.writeInt(-1371381630);
dataStream.close();
byte[] png = bytes.toByteArray();
bytes.close();

Glyph img = null;
// If ImageDecoder gives null, Glyph.createImage decodes the same bytes instead.
if ((img = ImageDecoder.decodeImage(png)) == null)
{ img = Glyph.createImage(png, 0, png.length);
}return img;
} catch (IOException e) {
e.printStackTrace();

return null;
}
}
}
