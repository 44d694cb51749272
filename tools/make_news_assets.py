#!/usr/bin/env python3
"""Generates the assets of the SDK's news window (GameThread, "YourCraft") in their plainest working form.

Run from anywhere:  python3 tools/make_news_assets.py [project_dir]

Writes src/main/assets/yourcraft/ (and nothing else):
  anims0.dat + anims0.pak, 480/anims0.dat + 480/anims0.pak     SpriteAnimation.load (+ PngSprite)
  fonts/<name>/10.dat + 10.pak, 480/fonts/<name>/10.dat + .pak  BitmapFont.loadFont (SDK's, + PngSprite)
  images/no_image.png                                          GImage's fall-back image
  local_news_<lang>.xml                                        NewsFeed's bundled local news, copied from
                                                               src/main/assets-src/yourcraft/
The art is missing: every sprite is a plain box (fill + border) whose size makes the layout work (the logo window
has the word "News" at its top, clear of the unread count), every ASCII glyph is the 5x7 pixel font of
make_assets.py (scaled by line height / 9), any other glyph a plain block. The animation ids are the ones the code
asks for (AnimatedImage.loadFromAnimation). The folder "480" is the one GameThread picks for screens of 640x480 and
up; its sizes are 1.5 times the small ones.
Python 3 standard library only; the output is deterministic.
"""
import os
import shutil
import struct
import sys
import zlib

from make_assets import glyph_pixels, png as paletted_png, varint, write_label

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
OUT = os.path.join(ROOT, 'src', 'main', 'assets', 'yourcraft')
SRC = os.path.join(ROOT, 'src', 'main', 'assets-src', 'yourcraft')

# palette: index 0 transparent, then opaque colours
PALETTE = [(0, 0, 0, 0), (60, 60, 60, 255), (230, 230, 230, 255), (70, 130, 200, 255), (220, 60, 50, 255),
           (250, 200, 40, 255), (120, 180, 80, 255), (200, 200, 200, 255), (30, 30, 30, 255)]
BORDER, LIGHT, BLUE, RED, YELLOW, GREEN, GREY, BLACK = range(1, 9)

# animation id -> (width, height, fill) at the small size; one frame each.  Users (src/main/java/...):
ANIMS = [
    (10, 40, LIGHT),    # 0  button left cap   (NewsTabs close bar, LinkButton, BackButton)
    (10, 40, LIGHT),    # 1  button tile; its height is the close bar's height (NewsTabs.setSize)
    (10, 40, LIGHT),    # 2  button right cap
    (24, 24, GREEN),    # 3  "more" button icon (PurchaseScreen)
    (24, 24, BLUE),     # 4  "download" button icon (PurchaseScreen)
    (32, 32, GREY),     # 5  row spinner (UrlButton)
    (8, 8, GREY),       # 6  (not used)
    (32, 32, GREY),     # 7  picture-loading spinner (DownloadableImage)
    (24, 24, YELLOW),   # 8  link arrow of an expanded row (UrlButton)
    (80, 80, BLUE),     # 9  the logo window (ImageWidget)
    (24, 24, RED),      # 10 unread badge (ImageWidget)
    (8, 8, GREY),       # 11 (not used)
    (8, 8, GREY),       # 12 (not used)
    (60, 18, GREY),     # 13 tab strip (NewsTabs)
]

# Engine's fonts: name -> (line height at the small size, colour)
FONTS = {'YCLogoCounter': (12, LIGHT), 'YCMain': (12, BLACK), 'YCHeadlineRed': (14, RED), 'DroidSans': (12, BLACK)}
FONT_CHARS = [chr(c) for c in range(32, 127)] + [chr(c) for c in range(0x410, 0x450)] + ['\u0401', '\u0451']

written = {}


def put(rel, data):
    written[rel] = data


def crc(kind, data):
    return struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)


def box(w, h, fill, border=True):
    """Palette indices of a w x h box, row by row."""
    rows = []
    for y in range(h):
        row = bytearray()
        for x in range(w):
            edge = border and (x == 0 or y == 0 or x == w - 1 or y == h - 1)
            row.append(BORDER if edge and fill != 0 else fill)
        rows.append(bytes(row))
    return rows


def idat(rows):
    return zlib.compress(b''.join(b'\0' + r for r in rows), 9)


def pack(frames):
    """PngSprite: magic, version 9, palettes (PLTE+crc, tRNS+crc), frame count, palette index, sizes, IDATs."""
    plte = b''.join(bytes(c[:3]) for c in PALETTE)
    trns = bytes(c[3] for c in PALETTE)
    out = bytearray(struct.pack('>i', 1212631373)) + bytes((1, 0, 0, 9))
    out += varint(1)
    out += varint(len(plte) + 4) + plte + crc(b'PLTE', plte)
    out += varint(len(trns) + 4) + trns + crc(b'tRNS', trns)
    out += varint(len(frames)) + bytes(len(frames))            # every frame uses palette 0
    for rows in frames:
        out += varint(len(rows[0])) + varint(len(rows))
    for rows in frames:
        z = idat(rows)
        out += varint(len(z) + 4) + z + crc(b'IDAT', z)
    return bytes(out)


def png(rows):
    return paletted_png(b''.join(rows), len(rows[0]), len(rows), PALETTE)


def anims(prefix, scale):
    """SpriteAnimation.load: short count; per animation byte frames; per frame byte tag, byte layers, int
    layers (image << 23 | x << 13 | y << 3 | transform; offsets 0, as drawFrame reads them)."""
    dat = bytearray(struct.pack('>h', len(ANIMS)))
    frames = []
    for i, (w, h, fill) in enumerate(ANIMS):
        dat += bytes((1, 0, 1)) + struct.pack('>i', len(frames) << 23)
        w, h = round(w * scale), round(h * scale)
        rows = box(w, h, fill)
        if i == 9:
            px = bytearray(b''.join(rows))
            write_label(px, w, h, 'News', LIGHT, top=True)
            rows = [bytes(px[y * w:(y + 1) * w]) for y in range(h)]
        frames.append(rows)
    put(prefix + 'anims0.dat', bytes(dat))
    put(prefix + 'anims0.pak', pack(frames))


def font(prefix, name, height, colour):
    """BitmapFont.loadFont (SDK): <path>0.dat = byte count; per char: char, x offset, y offset, advance;
    byte line height.  <path>0.pak holds one frame per char in the same order."""
    gw, gh = max(2, height // 2), max(3, height * 3 // 5)
    scale = max(1, height // 9)
    dat = bytearray([len(FONT_CHARS)])
    frames = []
    for ch in FONT_CHARS:
        if ch < '\x7f':
            px, w, h = glyph_pixels(ch, scale)
            frames.append([bytes(colour * v for v in px[y * w:(y + 1) * w]) for y in range(h)])
            dat += struct.pack('>Hbbb', ord(ch), 0, height - h - height // 5, w + scale)
        else:
            frames.append(box(gw, gh, colour, False))
            dat += struct.pack('>Hbbb', ord(ch), 0, height - gh - height // 5, gw + 1)
    dat += struct.pack('>b', height)
    path = prefix + 'fonts/' + name + '/1'
    put(path + '0.dat', bytes(dat))
    put(path + '0.pak', pack(frames))


def main():
    for prefix, scale in (('', 1.0), ('480/', 1.5)):
        anims(prefix, scale)
        for name, (height, colour) in sorted(FONTS.items()):
            font(prefix, name, round(height * scale), colour)
    put('images/no_image.png', png(box(16, 16, GREY)))
    for f in sorted(os.listdir(SRC)):
        with open(os.path.join(SRC, f), 'rb') as fh:
            put(f, fh.read())
    if os.path.isdir(OUT):
        shutil.rmtree(OUT)
    for rel, data in sorted(written.items()):
        p = os.path.join(OUT, rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'wb') as fh:
            fh.write(data)
    print('news assets: %d files in %s' % (len(written), OUT))


if __name__ == '__main__':
    main()
