#!/usr/bin/env python3
"""Generates the game's assets in their plainest working form.

Run from anywhere:  python3 tools/make_assets.py [project_dir]

Writes
  src/main/assets/            APK assets (sprite sheets, fonts, text tables, kernels, logos); the files
                              written are listed in src/main/assets/.generated (only stale ones from that
                              list are removed, other files there are left alone)
  src/main/assets-gen-cdn/    what the CDN stand-in serves: small.zip, med.zip, big.zip (map and award
                              art for the external folders 05, 075, 1; flat)
                              and sounds.zip (silent Ogg Vorbis clips in the sound sub-folders)
from the readable sources in src/main/assets-src/ (translate.txt, seq.txt, items.txt, sounds_list.txt,
config.txt) plus the sheet layouts defined below.

Missing art is replaced by plain placeholder images (boxes with a border) whose sizes make the
layouts work, in colours that tell neighbours apart; a button that shows by its image alone carries
its word.  The frame/animation/sequence counts are the ones the code indexes.  Fonts are a
5x7 pixel font scaled up.  Python 3 standard library only; the output is deterministic.

Readers mirrored here (src/main/java):
  SpriteSheet.readData / rescalePending  (.dat + <name><i>.png)
  BitmapFont.load + ImagePack            (<font><k>.dat + <font><k>.pak)
  GameUtils.loadProperties / readStringsFromResource, GameEngine.loadTranslation  (readUTF streams)
  ImageResampler.loadKernel              (/lanczos3, /cubic)
  ShopScreen (/items), GameEngine.loadSounds (/sounds_list), ResourceDownloader (zips)
"""
import math
import os
import struct
import sys
import zipfile
import zlib

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
SRC = os.path.join(ROOT, 'src', 'main', 'assets-src')
OUT = os.path.join(ROOT, 'src', 'main', 'assets')
CDN = os.path.join(ROOT, 'src', 'main', 'assets-gen-cdn')
MANIFEST = '.generated'          # list of the files this script wrote into OUT (stale ones are removed)

# --------------------------------------------------------------------------------------------------
# low level writers
# --------------------------------------------------------------------------------------------------


def java_utf(s):
    """DataOutputStream.writeUTF: u2 length + modified UTF-8."""
    out = bytearray()
    data = s.encode('utf-16-be')
    for i in range(0, len(data), 2):
        c = (data[i] << 8) | data[i + 1]
        if 1 <= c <= 0x7F:
            out.append(c)
        elif c <= 0x7FF:
            out += bytes((0xC0 | (c >> 6), 0x80 | (c & 0x3F)))
        else:
            out += bytes((0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F)))
    if len(out) > 0xFFFF:
        raise ValueError('string too long for writeUTF: %r...' % s[:40])
    return struct.pack('>H', len(out)) + bytes(out)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)


def png_chunks(pixels, w, h, palette):
    """pixels: bytes of palette indices (w*h). Returns (PLTE+tRNS chunk bytes, zlib IDAT data)."""
    plte = b''.join(bytes(c[:3]) for c in palette)
    trns = bytes(c[3] for c in palette)
    raw = b''.join(b'\0' + bytes(pixels[y * w:(y + 1) * w]) for y in range(h))
    return chunk(b'PLTE', plte) + chunk(b'tRNS', trns), zlib.compress(raw, 9)


def png(pixels, w, h, palette):
    """An 8-bit paletted PNG with a full tRNS chunk (PixelFilter tints rewrite PLTE/tRNS)."""
    pal, idat = png_chunks(pixels, w, h, palette)
    ihdr = struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', ihdr) + pal + chunk(b'IDAT', idat) + chunk(b'IEND', b'')


def box_pixels(w, h, border=True):
    """index 1 = fill, index 2 = 1 px border."""
    if not border:
        return bytearray(b'\x01' * (w * h))
    edge = b'\x02' * w
    middle = b'\x02' + b'\x01' * (w - 2) + b'\x02'
    return bytearray(edge + middle * (h - 2) + edge)


def rgba(rgb, a=255):
    return ((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, a)


def write_label(px, w, h, label, index, top=False):
    """Writes a label (lines split on '\\n') into the w x h palette indices px with the index, in the 5x7 font at
    the largest scale up to 3 that fits inside the border (clipped where even scale 1 does not), in the middle
    of the box or at its top."""
    lines = label.split('\n')
    for scale in (3, 2, 1):
        tw, th = max(len(t) for t in lines) * 6 * scale - scale, len(lines) * 9 * scale - 2 * scale
        if tw <= w - 2 and th <= h - 2:
            break
    for n, text in enumerate(lines):
        x0, y0 = (w - len(text) * 6 * scale + scale) // 2, (3 if top else (h - th) // 2) + n * 9 * scale
        for k, ch in enumerate(text):
            glyph, gw, gh = glyph_pixels(ch, scale)
            for i in range(gw * gh):
                x, y = x0 + k * 6 * scale + i % gw, y0 + i // gw
                if glyph[i] and 0 < x < w - 1 and 0 < y < h - 1:
                    px[y * w + x] = index


def box_png(w, h, rgb, a=255, border_a=None, label=None):
    """A placeholder box; a label is written in its middle, dark on a light fill, white on a dark one."""
    fill = rgba(rgb, a)
    if border_a is None:
        border_a = 0 if a == 0 else max(a, 200)
    dark = rgba(((rgb >> 1) & 0x7F7F7F), border_a)
    px = box_pixels(w, h)
    if not label:
        return png(px, w, h, [(0, 0, 0, 0), fill, dark])
    write_label(px, w, h, label, 3)
    ink = rgba(GLYPH_RGB if 3 * (rgb >> 16) + 6 * (rgb >> 8 & 255) + (rgb & 255) > 1400 else C_WHITE)
    return png(px, w, h, [(0, 0, 0, 0), fill, dark, ink])


def short_array(values):
    if values is None or len(values) == 0:
        return struct.pack('>h', 0)
    return struct.pack('>h', len(values)) + b''.join(struct.pack('>h', v) for v in values)


# --------------------------------------------------------------------------------------------------
# output bookkeeping
# --------------------------------------------------------------------------------------------------

written = {}      # relative path (in OUT) -> bytes


def put(path, data):
    path = path.lstrip('/')
    if path in written and written[path] != data:
        raise ValueError('two different contents for ' + path)
    written[path] = data


def flush_assets():
    old = set()
    mpath = os.path.join(OUT, MANIFEST)
    if os.path.exists(mpath):
        with open(mpath, encoding='utf-8') as f:
            old = set(line.strip() for line in f if line.strip())
    for rel in sorted(old - set(written)):
        p = os.path.join(OUT, rel)
        if os.path.isfile(p):
            os.remove(p)
    for rel in sorted(written):
        p = os.path.join(OUT, rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        cur = None
        if os.path.exists(p):
            with open(p, 'rb') as f:
                cur = f.read()
        if cur != written[rel]:
            with open(p, 'wb') as f:
                f.write(written[rel])
    with open(mpath, 'w', encoding='utf-8') as f:
        f.write(''.join(rel + '\n' for rel in sorted(written)))


def write_zip(path, entries):
    """entries: list of (name, bytes); fixed timestamps, stored in the given order."""
    names = [n for n, _ in entries]
    if len(set(names)) != len(names):
        raise ValueError(path + ': duplicate entry names')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    tmp = path + '.tmp'
    with zipfile.ZipFile(tmp, 'w') as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, date_time=(2000, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o644 << 16
            info.create_system = 3
            z.writestr(info, data)
    os.replace(tmp, path)


# --------------------------------------------------------------------------------------------------
# sprite sheets (SpriteSheet.readData)
# --------------------------------------------------------------------------------------------------
# .dat, big-endian, each array = short n + n shorts (n <= 0 -> null):
#   animRanges     (start in frameSequence, total duration) per animation ("frame id" in the code)
#   frameSequence  (duration, cell offset in shorts, cell count) per animation frame
#   cells          (dx, dy, transform flags, image index) per cell
#   short numImages
#   sequenceRanges (start in sequenceData, count) per animation   -- written for every animation
#   sequenceData   short n + n short arrays (points, rects, polygons)
#   sourceIndex    per image (always 0 here; releaseSources() walks it)
#   clipRects      null: every image is its own file <name><i>.png
# Images are at least 8x8 so that ImageResampler never scales one to less than 2 px.

ANCHORS = {
    'tl': (0, 0), 'tc': (-0.5, 0), 'tr': (-1, 0),
    'cl': (0, -0.5), 'c': (-0.5, -0.5), 'cr': (-1, -0.5),
    'bl': (0, -1), 'bc': (-0.5, -1), 'br': (-1, -1),
}

# placeholder colours
C_PANEL = 0xE8D8B0     # parchment
C_FRAME = 0x8A6A3A     # wood
C_BUTTON = 0x5AA0E0    # blue
C_PLAY = 0x50C050      # green
C_ICON = 0xF0C040      # gold
C_BACK = 0x6080A0      # slate
C_RED = 0xE05050
C_WHITE = 0xFFFFFF
C_GREY = 0xA0A0A0
C_DARK = 0x404040
C_VITAMIN = 0xF0A000   # the vitamins of the hidden-object scenes


class Sheet:
    def __init__(self, name):
        self.name = name
        self.anims = []        # list of list of (duration, [cells])
        self.images = []       # png bytes
        self.image_keys = {}
        self.seqs = {}         # anim -> list of short lists

    def image(self, w, h, rgb, a=255, label=None, border_a=None):
        w = max(8, int(round(w)))
        h = max(8, int(round(h)))
        key = (w, h, rgb, a, label, border_a)
        if key not in self.image_keys:
            self.image_keys[key] = len(self.images)
            self.images.append((w, h, box_png(w, h, rgb, a, border_a, label)))
        return self.image_keys[key]

    def box(self, w, h, anchor='tl', rgb=C_PANEL, a=255, frames=1, dur=1, label=None, border_a=None):
        """Adds one animation: `frames` frames of `dur` ticks, each one placeholder box (with the label's word)."""
        idx = self.image(w, h, rgb, a, label, border_a)
        w, h = self.images[idx][0], self.images[idx][1]
        fx, fy = ANCHORS[anchor]
        cell = (int(math.floor(fx * w)), int(math.floor(fy * h)), 0, idx)
        self.anims.append([(dur, [cell]) for _ in range(frames)])
        return len(self.anims) - 1

    def boxes(self, count, *args, **kw):
        for _ in range(count):
            self.box(*args, **kw)

    def anim_frames(self, frames):
        """frames: list of (duration, [(dx, dy, w, h, rgb, a[, label])])"""
        out = []
        for dur, cells in frames:
            cs = []
            for dx, dy, w, h, rgb, a, *label in cells:
                cs.append((dx, dy, 0, self.image(w, h, rgb, a, *label)))
            out.append((dur, cs))
        self.anims.append(out)
        return len(self.anims) - 1

    def seq(self, anim, arrays):
        self.seqs[anim] = [list(map(int, a)) for a in arrays]

    def dat(self):
        anim_ranges, frame_seq, cells = [], [], []
        for frames in self.anims:
            start = len(frame_seq)
            total = 0
            for dur, cs in frames:
                frame_seq += [dur, len(cells), len(cs)]
                for c in cs:
                    cells += list(c)
                total += dur
            anim_ranges += [start, total]
        seq_ranges, seq_data = [], []
        for a in range(len(self.anims)):
            arrays = self.seqs.get(a, [])
            seq_ranges += [len(seq_data), len(arrays)]
            seq_data += arrays
        for v in anim_ranges + frame_seq + cells + seq_ranges + [x for arr in seq_data for x in arr]:
            if not -32768 <= v <= 32767:
                raise ValueError('%s: value %d does not fit a short' % (self.name, v))
        b = short_array(anim_ranges) + short_array(frame_seq) + short_array(cells)
        b += struct.pack('>h', len(self.images))
        b += short_array(seq_ranges)
        if seq_data:
            b += struct.pack('>h', len(seq_data)) + b''.join(short_array(a) for a in seq_data)
        else:
            b += struct.pack('>h', 0)
        b += short_array([0] * len(self.images))     # sourceIndex
        b += short_array(None)                       # clipRects
        return b

    def files(self):
        out = [(self.name + '.dat', self.dat())]
        for i, (w, h, data) in enumerate(self.images):
            out.append(('%s%d.png' % (self.name, i), data))
        return out


def emit(sheet):
    for path, data in sheet.files():
        put(path, data)


def nine_slice(s, corner, edge=None, rgb=C_PANEL, frame_rgb=C_FRAME, a=255, fill_bottom=False):
    """Frames base+0..8 (+9..11): corners 0,2,6,8, edges 1,3,5,7, centre 4 (GameEngine.drawNineSlice)."""
    edge = edge or corner
    for i in range(9):
        if i == 4:
            s.box(edge, edge, 'tl', rgb, a)
        elif i in (0, 2, 6, 8):
            s.box(corner, corner, 'tl', frame_rgb, a)
        elif i in (1, 7):
            s.box(edge, corner, 'tl', frame_rgb, a)
        else:
            s.box(corner, edge, 'tl', frame_rgb, a)
    if fill_bottom:
        s.box(corner, edge, 'tl', frame_rgb, a)       # +9  lower left edge
        s.box(edge, edge, 'tl', rgb, a)               # +10 lower centre
        s.box(corner, edge, 'tl', frame_rgb, a)       # +11 lower right edge


# --------------------------------------------------------------------------------------------------
# fonts (BitmapFont.load, ImagePack)
# --------------------------------------------------------------------------------------------------
# 5x7 pixel font, ASCII 32..126, column bytes (bit 0 = top row).
FONT5X7 = bytes.fromhex(
    '0000000000' '00005f0000' '0007000700' '147f147f14' '242a7f2a12' '2313086462' '3649552250' '0005030000'
    '001c224100' '0041221c00' '082a1c2a08' '08083e0808' '0050300000' '0808080808' '0060600000' '2010080402'
    '3e5149453e' '00427f4000' '4261514946' '2141454b31' '1814127f10' '2745454539' '3c4a494930' '0171090503'
    '3649494936' '064949291e' '0036360000' '0056360000' '0814224100' '1414141414' '0041221408' '0201510906'
    '3249794131' '7e1111117e' '7f49494936' '3e41414122' '7f4141221c' '7f49494941' '7f09090101' '3e41415132'
    '7f0808087f' '00417f4100' '2040413f01' '7f08142241' '7f40404040' '7f0204027f' '7f0408107f' '3e4141413e'
    '7f09090906' '3e4151215e' '7f09192946' '4649494931' '01017f0101' '3f4040403f' '1f2040201f' '7f2018207f'
    '6314081463' '0304780403' '6151494543' '007f414100' '0204081020' '0041417f00' '0402010204' '4040404040'
    '0001020400' '2054545478' '7f48444438' '3844444420' '384444487f' '3854545418' '087e090102' '0814545438'
    '7f08040478' '00447d4000' '2040443d00' '007f102844' '00417f4000' '7c04180478' '7c08040478' '3844444438'
    '7c14141408' '081414187c' '7c08040408' '4854545420' '043f444020' '3c4040207c' '1c2040201c' '3c4030403c'
    '4428102844' '0c5050503c' '4464544c44' '0008364100' '00007f0000' '0041360800' '0402040804')
FONT_CHARS = [chr(c) for c in range(32, 127) if chr(c) != '^']   # '^' is added at run time (an icon)
GLYPH_RGB = 0x202020


def glyph_pixels(ch, scale):
    cols = FONT5X7[(ord(ch) - 32) * 5:(ord(ch) - 32) * 5 + 5]
    w, h = 5 * scale, 7 * scale
    px = bytearray(w * h)
    for x in range(w):
        bits = cols[x // scale]
        for y in range(h):
            if bits >> (y // scale) & 1:
                px[y * w + x] = 1
    return px, w, h


def varint(v):
    out = bytearray()
    while True:
        b = v & 0x7F
        v >>= 7
        if v:
            out.append(b | 0x80)
        else:
            out.append(b)
            return bytes(out)


def font(path, scale):
    """One part: <path>0.dat + <path>0.pak (BitmapFont stores part k>0 glyphs at the wrong index)."""
    palette = [(0, 0, 0, 0), rgba(GLYPH_RGB, 255)]
    dat = bytearray([len(FONT_CHARS)])
    names, sizes, datas = [], [], []
    pal_chunks = None
    for k, ch in enumerate(FONT_CHARS):
        dat += struct.pack('>H', ord(ch)) + struct.pack('>bbb', 0, scale, 6 * scale)
        if ch == ' ':
            continue
        px, w, h = glyph_pixels(ch, scale)
        pal, idat = png_chunks(px, w, h, palette)
        pal_chunks = pal
        names.append(str(k))
        sizes.append((w, h))
        datas.append(idat)
    dat += struct.pack('>b', 9 * scale)
    pak = bytearray(struct.pack('>i', 1212631373)) + bytes((1, 0, 0, 6))
    pak += struct.pack('>h', len(names)) + b''.join(java_utf(n) for n in names)
    pak += struct.pack('>h', 1)                                  # one palette group ...
    pak += varint(len(names)) + varint(0)                        # ... holding every glyph; 0 RGBA ones
    pak += struct.pack('>h', len(pal_chunks)) + pal_chunks       # PLTE + tRNS chunks
    for w, h in sizes:
        pak += varint(w) + varint(h)
    for d in datas:
        pak += varint(len(d)) + d
    put(path + '0.dat', bytes(dat))
    put(path + '0.pak', bytes(pak))


# --------------------------------------------------------------------------------------------------
# text sources
# --------------------------------------------------------------------------------------------------


def read_src(name):
    with open(os.path.join(SRC, name), encoding='utf-8') as f:
        return f.read().split('\n')


def unescape(s):
    out, i = [], 0
    while i < len(s):
        c = s[i]
        if c == '\\' and i + 1 < len(s):
            n = s[i + 1]
            out.append({'n': '\n', 't': '\t', '\\': '\\'}.get(n, '\\' + n))
            i += 2
        else:
            out.append(c)
            i += 1
    return ''.join(out)


def translate_entries():
    """translate.txt: 'key: value' lines; '#' comments; \\n in values = line break."""
    entries, keys = [], set()
    for n, line in enumerate(read_src('translate.txt'), 1):
        if not line.strip() or line.startswith('#'):
            continue
        pos = line.find(':')
        if pos <= 0 or line[pos + 1:pos + 2] != ' ':
            raise ValueError('translate.txt:%d: need "key: value"' % n)
        key = line[:pos]
        if key in keys:
            raise ValueError('translate.txt:%d: duplicate key %s' % (n, key))
        keys.add(key)
        entries.append(key + ': ' + unescape(line[pos + 2:]))
    return entries


def utf_lines(lines):
    return b''.join(java_utf(s) for s in lines)


def plain_lines(name, unesc=True):
    """Non-empty, non-comment lines of a source file."""
    out = []
    for line in read_src(name):
        if not line.strip() or line.startswith('#'):
            continue
        out.append(unescape(line) if unesc else line)
    return out


# --------------------------------------------------------------------------------------------------
# resolution folders (GameEngine.getResolutionFolder / screenAnchors): the name's tail after 2 chars is the
# emo scale code (MiniGamesMenu: "/emo" + getResolutionFolder().substring(2)); f = art scale vs 1280x800.
# --------------------------------------------------------------------------------------------------
RES_FOLDERS = [
    # (folder, anchor width, anchor height, scale)
    ('/a0375', 320, 240, 0.30),
    ('/b050', 480, 320, 0.40),
    ('/c050', 640, 360, 0.45),
    ('/d075', 800, 480, 0.60),
    ('/e075', 854, 480, 0.60),
    ('/f100', 1024, 600, 0.75),
    ('/g100', 1280, 800, 1.00),
]
EMO_FOLDERS = [('/emo0375', 0.30), ('/emo050', 0.40), ('/emo075', 0.60), ('/emo100', 0.75)]
EXT_FOLDERS = [('small', '05', 0.40), ('med', '075', 0.60), ('big', '1', 1.00)]   # ResourceDownloader


def sc(v, f):
    return max(8, int(round(v * f)))


# --------------------------------------------------------------------------------------------------
# phase 1: start path to the main menu
# --------------------------------------------------------------------------------------------------


def start_assets():
    # publisher logos (GameEngine paint, state 38): plain PNGs, each shown 2 s
    put('/prov.png', box_png(160, 80, C_WHITE))
    put('/prov2.png', box_png(160, 80, 0xD0E0FF))
    put('/hero_logo.png', box_png(200, 100, C_ICON))

    # resampling kernels (ImageResampler.loadKernel): short n + n shorts, 1/16 px steps, 1.0 = 16384
    def kernel(fn, radius):
        n = radius * 16
        vals = []
        for i in range(-n, n + 1):
            vals.append(int(round(fn(i / 16.0) * 16384)))
        return struct.pack('>h', len(vals)) + b''.join(struct.pack('>h', v) for v in vals)

    def lanczos3(x):
        if x == 0:
            return 1.0
        if abs(x) >= 3:
            return 0.0
        px = math.pi * x
        return 3 * math.sin(px) * math.sin(px / 3) / (px * px)

    def cubic(x):                      # Catmull-Rom (a = -0.5)
        x = abs(x)
        if x < 1:
            return 1.5 * x ** 3 - 2.5 * x ** 2 + 1
        if x < 2:
            return -0.5 * x ** 3 + 2.5 * x ** 2 - 4 * x + 2
        return 0.0

    put('/lanczos3', kernel(lanczos3, 3))
    put('/cubic', kernel(cubic, 2))

    # loading animation (GameEngine.initGame, drawn centred, frame 0 animated with frameTicks)
    for name, size in (('/05loading', 48), ('/075loading', 72), ('/1loading', 96)):
        s = Sheet(name)
        s.anim_frames([(2, [(-size // 2, -size // 2, size, size, C_ICON, 255)]),
                       (2, [(-size // 2, -size // 2, size, size, C_BUTTON, 255)]),
                       (2, [(-size // 2, -size // 2, size, size, C_PLAY, 255)]),
                       (2, [(-size // 2, -size // 2, size, size, C_RED, 255)])])
        emit(s)

    # /back_stripe (menu background, tiled; loaded screenHeight/800)
    s = Sheet('/back_stripe')
    s.box(64, 64, 'tl', 0x9CAFCE)
    emit(s)

    # /back_small, /back_medium: floating particles, every animation used in turn, drawn centred
    for name, size in (('/back_small', 12), ('/back_medium', 20)):
        s = Sheet(name)
        for rgb in (C_WHITE, 0xE0F0FF, 0xFFF0C0, 0xD0FFD0):
            s.box(size, size, 'c', rgb, 160)
        emit(s)

    # /splash (main-menu title; loaded screenHeight/800). Animations 0..5 fly-in parts (splashOffsets
    # springs), 4 gives the centre line; 6.. are drawn at (centre + x, 2) with attribute 0.
    s = Sheet('/splash')
    for i in range(6):
        s.box(96, 96, 'tc', C_ICON, 255)
    s.box(560, 110, 'tc', 0xF8E8C0, 230)        # 6: title banner
    emit(s)

    # /icons: TextItem icons 0..5 (results list), 1 (award toast), 4 = '^' glyph of the title font.
    s = Sheet('/icons')
    for rgb in (C_BUTTON, C_ICON, C_PLAY, C_RED, C_VITAMIN, C_GREY, C_BUTTON, C_PLAY):
        s.box(48, 48, 'c', rgb)
    emit(s)

    # /common: 0 selection/award-box overlay (tiled), 1 comic object fill (tiled), 2..5 corner marks
    s = Sheet('/common')
    s.box(16, 16, 'tl', C_WHITE, 96)
    s.box(16, 16, 'tl', C_WHITE, 200)
    s.box(16, 16, 'tl', C_ICON)
    s.box(16, 16, 'tr', C_ICON)
    s.box(16, 16, 'bl', C_ICON)
    s.box(16, 16, 'br', C_ICON)
    emit(s)

    # /buttons: soft keys 0..5, drawn at (0|screenWidth, screenHeight) -> cells above the anchor point.
    # 0 ok/yes, 1 no/close, 2 back, 3 next, 4 share, 5 upload/support  (loaded 3/4 on <= 480 px wide)
    s = Sheet('/buttons')
    for rgb, word in ((C_PLAY, 'OK'), (C_RED, 'Cancel'), (C_BUTTON, 'Back'), (C_BUTTON, 'Next'), (C_ICON, 'Share'),
                      (C_ICON, 'Online')):
        s.box(96, 64, 'bl', rgb, label=word)
    emit(s)

    # /effects: 0..4 sparkles (3 = shop particles, animated), 5/6/7 progress bar left cap/middle/right cap
    s = Sheet('/effects')
    s.box(24, 24, 'c', C_WHITE, 200, frames=4)
    s.box(24, 24, 'c', C_ICON, 200, frames=4)
    s.box(24, 24, 'c', C_PLAY, 200, frames=4)
    s.box(16, 16, 'c', C_ICON, 220, frames=6)
    s.box(24, 24, 'c', C_RED, 200, frames=4)
    s.box(8, 16, 'tl', C_PLAY)
    s.box(16, 16, 'tl', C_PLAY)
    s.box(8, 16, 'tl', C_PLAY)
    emit(s)

    # /pause: pause/menu box. 0..11 outer frame (nine slices + lower edge fill), 12..20 inner frame,
    # 21 header ornament (centred on the top line), 22..29 decorations of the in-level pause menu.
    s = Sheet('/pause')
    nine_slice(s, 24, 24, C_FRAME, C_FRAME, fill_bottom=True)
    nine_slice(s, 16, 16, C_PANEL, 0xB89860)
    s.box(96, 32, 'c', C_ICON)                  # 21
    for anchor in ('br', 'bl', 'cr', 'cr', 'cl', 'tr', 'tc'):      # 22..28
        s.box(32, 32, anchor, C_ICON)
    s.box(32, 48, 'cl', C_ICON)                 # 29
    emit(s)

    # main menu (OptionMenu/ItemStrip; loaded screenHeight/600, or /800 when wider than 1000 px).
    # Frame = menu choice id; cells are centred on x and hang down from y.
    # 0 shop (top left), 1 news (top right), 2 settings, 3 social group, 4 scores group, 5 game group,
    # 6 play, 7 corner button (hidden unless GameEngine.showCornerButton), 8 level list, 9 mini-games, 10 about,
    # 11 help, 12 high scores, 13 awards, 14 glow shape of the strip items, 15/16 social links,
    # 17 share, 18 cloud awards
    s = Sheet('/menu')
    s.box(120, 90, 'tc', C_ICON, label='Shop')              # 0
    s.box(90, 90, 'tc', C_BUTTON, label='News')             # 1
    s.box(100, 100, 'tc', C_BUTTON, label='Settings')       # 2
    s.box(100, 100, 'tc', C_BUTTON, label='Social')         # 3
    s.box(100, 100, 'tc', C_BUTTON, label='Scores')         # 4
    s.box(100, 100, 'tc', C_BUTTON, label='Game')           # 5
    s.box(140, 140, 'tc', C_PLAY, label='Play')             # 6
    s.box(80, 80, 'tc', C_GREY)                             # 7
    for i, word in enumerate(('Levels', 'Mini\ngames', 'About', 'Help', 'High\nscores', 'Awards', None, 'Link 2',
                              'Link 1', 'Share', 'Cloud\nawards'), 8):
        s.box(100, 70, 'tc', 0x80C0F0 if i != 14 else C_WHITE, label=word)
    emit(s)

    # /book: book pages for level list / help / about / scores (loaded screenWidth/1280).
    # 0..11 outer frame with lower fill, 12..20 page, 21 badge (bottom on the top line),
    # 22/23 page arrows left/right (vertically centred), 24 margin height, 25/26/27 spine top/middle/bottom
    s = Sheet('/book')
    nine_slice(s, 48, 48, C_FRAME, 0x6A4A2A, fill_bottom=True)
    nine_slice(s, 24, 24, C_PANEL, 0xD8C090)
    s.box(160, 64, 'tl', C_ICON)            # 21
    s.box(64, 96, 'tl', C_BUTTON, label='Up')       # 22
    s.box(64, 96, 'tl', C_BUTTON, label='Down')     # 23
    s.box(64, 64, 'tl', C_FRAME, 0)         # 24 (only its height is used)
    s.box(32, 24, 'tl', 0xB89860)           # 25
    s.box(32, 32, 'tl', 0xC8A870)           # 26
    s.box(32, 24, 'bl', 0xB89860)           # 27
    emit(s)

    # /help: one picture per help item (frame = item index; 0 = header picture)
    s = Sheet('/help')
    s.box(480, 160, 'c', C_ICON)
    for i in range(1, 20):
        s.box(320, 200, 'c', [0xD0E0F0, 0xF0C8C8, 0xC8E8C8, 0xE0D0F0][i % 4])
    emit(s)

    # /panel: in-game HUD (loaded clamp(width,480,850)/850). 0 bar (tiled), 1 back button (top left),
    # 9/10/11 score box caps+middle, 15/16/17 timer box, 28 timer icon; the others are unused.
    s = Sheet('/panel')
    s.box(32, 56, 'tl', C_FRAME, 230)       # 0
    s.box(64, 56, 'tl', C_RED, label='Back')  # 1
    for i in range(2, 9):
        s.box(16, 16, 'tl', C_GREY)
    s.box(16, 48, 'tl', C_PANEL)            # 9
    s.box(16, 48, 'tl', C_PANEL)            # 10
    s.box(16, 48, 'tl', C_PANEL)            # 11
    for i in range(12, 15):
        s.box(16, 16, 'tl', C_GREY)
    s.box(16, 48, 'tl', C_PANEL, 60)        # 15  (drawn over the countdown: see-through)
    s.box(16, 48, 'tl', C_PANEL, 60)        # 16
    s.box(16, 48, 'tl', C_PANEL, 60)        # 17
    for i in range(18, 28):
        s.box(16, 16, 'tl', C_GREY)
    s.box(40, 40, 'c', C_ICON)              # 28
    emit(s)

    # name-entry keyboard (VirtualKeyboard; loaded for a 1024x600 screen, or 480/800 on >= 900 px):
    # 0..8 frame nine slices, 9/10/11 title bar left/middle/right, 12 key, 13 focused key,
    # 14 unused, 15 backspace icon (drawn over a key)
    s = Sheet('/keyboard')
    nine_slice(s, 24, 24, C_PANEL, C_FRAME)
    s.box(24, 56, 'tl', C_FRAME)            # 9
    s.box(24, 56, 'tl', C_ICON, border_a=0)  # 10 (drawn at every pixel of the bar: no border)
    s.box(24, 56, 'tl', C_FRAME)            # 11
    s.box(64, 64, 'tl', 0xF0F0F0)           # 12
    s.box(64, 64, 'tl', C_ICON)             # 13
    s.box(64, 64, 'tl', C_GREY)             # 14
    s.box(64, 64, 'tl', C_RED, 160, label='Del')   # 15
    emit(s)

    # level-list medals (GameEngine medalSprites; loaded screenHeight/1600, also HAZE-tinted):
    # 0 vitamins, 1 no mistakes, 2 no hints; drawn vertically centred
    s = Sheet('/medals')
    for rgb in (C_PLAY, C_ICON, C_BUTTON):
        s.box(80, 80, 'cl', rgb)
    emit(s)

    # fonts: every name GameEngine.initGame / PartsPuzzleScene may load
    for name, scale in (('font1', 3), ('font2', 2), ('font3', 2), ('font4', 2), ('fontt1', 3),
                        ('fontd1', 5), ('fontd2', 4), ('fontd3', 3), ('fontd4', 3),
                        ('score1', 4), ('score2', 3), ('score3', 2)):
        font('/fonts/' + name, scale)

    # resolution folders: message/shop scroll, speech cloud, main-menu picture
    for folder, aw, ah, f in RES_FOLDERS:
        # <res>/scroll: message box (nine slices 0..8), DAWN-tinted
        s = Sheet(folder + '/scroll')
        nine_slice(s, sc(40, f), sc(40, f), C_PANEL, 0xD8C090)
        emit(s)
        # <res>/oblako: speech cloud. 0..8 nine slices, 9/10/11/12 tails (left/left-quiz/right/right-quiz,
        # drawn with "top" anchor), 13/14 scroll arrows up (bottom-centre anchored) / down;
        # sequence (0,0) = {border x, border y} text insets
        s = Sheet(folder + '/oblako')
        nine_slice(s, sc(40, f), sc(40, f), C_WHITE, C_GREY, a=240)
        for anchor in ('tr', 'tr', 'tl', 'tl'):
            s.box(sc(48, f), sc(48, f), anchor, C_WHITE, 240)
        s.box(sc(64, f), sc(40, f), 'tl', C_BUTTON, label='Up')
        s.box(sc(64, f), sc(40, f), 'tl', C_BUTTON, label='Down')
        s.seq(0, [[sc(24, f), sc(24, f)]])
        emit(s)
        # <res>/splash_combined.png: the picture at the bottom centre of the main menu; the news logo stands a
        # sixth of its width from the screen's right edge
        put(folder + '/splash_combined.png', box_png(sc(1280, f), sc(420, f), 0xC0D8F0, 160))


# --------------------------------------------------------------------------------------------------
# phase 2: story and scenes
# --------------------------------------------------------------------------------------------------


def match3_assets():
    # Match3Board (loaded displayWidth/1280 landscape, displayHeight/800 portrait): 8x5 cells of 88
    s = Sheet('/match3')
    s.box(76, 76, 'tl', C_DARK, 90)                 # 0 gem shadow (drawn shifted)
    s.box(80, 80, 'tl', C_WHITE, 60)                # 1 gem base
    s.box(80, 80, 'tl', C_WHITE, 110)               # 2 base tilted one way
    s.box(80, 80, 'tl', C_WHITE, 110)               # 3 base tilted the other way
    s.box(80, 80, 'tl', C_WHITE)                    # 4 glow shape of the hint (PixelImage)
    for rgb in (C_RED, C_PLAY, C_BUTTON, C_ICON, 0xC060E0, 0xF08030, 0x40D0D0):   # 5.. gem kinds (7 max)
        s.anim_frames([(2, [(8, 8, 64, 64, rgb, 255)]), (2, [(10, 10, 60, 60, rgb, 255)]),
                       (2, [(8, 8, 64, 64, rgb, 255)]), (2, [(6, 6, 68, 68, rgb, 255)])])
    emit(s)
    # board frame, drawn around the cells: 8 inner cell, 7 bottom-row cell, 11..14 right-column cells,
    # 0..6 and 9/10 corner and edge pieces (anchored by bounds), 15/16 pieces beside the field
    s = Sheet('/match3box_new')
    s.box(24, 24, 'tl', C_FRAME)                    # 0 top-left corner (right/bottom anchored)
    s.box(88, 24, 'tl', C_FRAME)                    # 1 top edge over the first cell
    s.box(88, 24, 'tl', C_FRAME)                    # 2 top edge
    s.box(24, 88, 'tl', C_FRAME)                    # 3 left edge, first row
    s.box(24, 88, 'tl', C_FRAME)                    # 4 left edge
    s.box(24, 88, 'tl', C_FRAME)                    # 5 left edge, row before last
    s.box(24, 112, 'tl', C_FRAME)                   # 6 left edge, last row
    s.box(88, 88, 'tl', 0x304050, 200)              # 7 cell, last row
    s.box(88, 88, 'tl', 0x304050, 200)              # 8 cell
    s.box(88, 24, 'tl', C_FRAME)                    # 9 top edge, last column
    s.box(24, 24, 'tl', C_FRAME)                    # 10 top-right corner
    for i in range(11, 15):                         # 11..14 cells of the last column
        s.box(88, 88, 'tl', 0x304050, 200)
    s.box(40, 120, 'cr', C_FRAME)                   # 15 left of the field
    s.box(40, 120, 'cl', C_FRAME)                   # 16 right of the field
    emit(s)
    s = Sheet('/match3boom')
    s.anim_frames([(1, [(8 + 4 * k, 8 + 4 * k, 72 - 8 * k, 72 - 8 * k, C_ICON, 220 - 30 * k)]) for k in range(6)])
    emit(s)


def race_assets():
    # RaceScene / PingGame: /raceA loaded screenWidth/1000 (portrait; ping: min scale of 1280x800).
    # 11 road tile (width = 1/5 of the road), 19/27 left/right roadside, 20..26 / 28..34 decorations,
    # 4 car (2 crash, 3 idle, 5 jump, 7/8 steer), 6 car shadow, 0/1 obstacles, 12..18 objects, 9 lane
    # mark, 10 start line, 16 finish line
    s = Sheet('/raceA')
    s.box(150, 150, 'c', C_RED, frames=4)           # 0 obstacle (time = state)
    s.box(150, 150, 'c', C_ICON, frames=4)          # 1
    s.box(140, 220, 'c', C_RED, frames=6)           # 2 crash
    s.box(140, 220, 'c', C_BUTTON, frames=4)        # 3
    s.box(140, 220, 'c', C_BUTTON)                  # 4 car
    s.box(140, 220, 'c', C_BUTTON, frames=6)        # 5 jump
    s.box(150, 90, 'c', C_DARK, 100)                # 6 shadow
    s.box(140, 220, 'c', C_BUTTON, frames=4)        # 7 steer left
    s.box(140, 220, 'c', C_BUTTON, frames=4)        # 8 steer right
    s.box(40, 120, 'tc', C_WHITE, 200, frames=2)    # 9 lane mark
    s.box(200, 40, 'tc', C_WHITE, frames=2)         # 10 start line
    s.box(200, 200, 'tl', 0x707070)                 # 11 road tile
    s.box(120, 120, 'c', C_PLAY, frames=2)          # 12
    s.box(120, 120, 'c', C_PLAY, frames=4)          # 13
    s.box(120, 80, 'c', C_ICON)                     # 14
    s.box(120, 80, 'c', C_ICON)                     # 15
    s.box(200, 40, 'tc', C_DARK, frames=2)          # 16 finish line
    s.box(120, 120, 'c', 0xC060E0, frames=2)        # 17
    s.box(120, 120, 'c', 0xC060E0, frames=4)        # 18
    s.box(200, 200, 'tr', 0x70A050)                 # 19 left roadside (drawn at the left margin)
    for i in range(7):
        s.box(160, 200 + 40 * i, 'tr', 0x508040)    # 20..26 left decorations
    s.box(200, 200, 'tl', 0x70A050)                 # 27 right roadside
    for i in range(7):
        s.box(160, 200 + 40 * i, 'tl', 0x508040)    # 28..34 right decorations
    emit(s)
    # /raceB: HUD (loaded screenWidth/800). 0 speedometer (bottom centre), 1 top of the speed bar,
    # 2 stripe (animated), 3/4/5 progress gauge middle/bottom/top, 6 gauge marker, 7..10 speed bar
    # segments (frame = fill level 0..4)
    s = Sheet('/raceB')
    s.box(120, 120, 'tl', C_GREY)
    s.box(60, 16, 'tl', C_GREY)
    s.box(60, 20, 'tl', C_ICON, frames=4)
    s.box(24, 24, 'tl', C_GREY)
    s.box(24, 16, 'tl', C_GREY)
    s.box(24, 16, 'tl', C_GREY)
    s.box(40, 20, 'c', C_RED)
    for rgb in (C_PLAY, C_ICON, 0xF08030, C_RED):
        s.anim_frames([(1, [(0, 0, 60, 24, rgb, 60 + 48 * k)]) for k in range(5)])
    emit(s)
    # PingGame /ping05 (ball 0; player paddle 1 hit, 2 move, 3 idle; enemy 4 hit, 5 move, 6 idle)
    s = Sheet('/ping05')
    s.box(60, 60, 'c', C_WHITE, frames=6)
    for rgb in (C_BUTTON, C_BUTTON, C_BUTTON, C_RED, C_RED, C_RED):
        s.box(200, 50, 'c', rgb, frames=6)
    emit(s)
    # /ping_points: 0 score board (drawn at (w/2, screenHeight)), 1..4 player score 0..3,
    # 5..8 enemy score 0..3 (blinking animations)
    s = Sheet('/ping_points')
    s.box(240, 140, 'bc', C_DARK, 200)
    for k in range(4):
        s.anim_frames([(2, [(-100, -120, 60, 80, rgb, 255, str(k))]) for rgb in (C_BUTTON, C_WHITE)] * 2)
    for k in range(4):
        s.anim_frames([(2, [(40, -120, 60, 80, rgb, 255, str(k))]) for rgb in (C_RED, C_WHITE)] * 2)
    emit(s)


# VeinPuzzle tiles: 120-unit tile, 8 connection points (bit: point) clockwise from the top-left
VEIN_POINTS = {0: (40, 0), 1: (80, 0), 2: (120, 40), 3: (120, 80), 4: (80, 120), 5: (40, 120), 6: (0, 80), 7: (0, 40)}
VEIN_SPEC = [(0, 0, 24), (4, 1, 40), (12, 0, 72), (16, 1, 136), (24, 1, 104), (32, 1, 200), (40, 1, 73),
             (48, 0, 48), (52, 1, 137), (60, 1, 138), (68, 1, 112)]     # VeinPuzzle.tileSpec (base, half, mask)


def vein_paths(mask):
    pts = [VEIN_POINTS[b] for b in range(8) if mask >> b & 1]
    paths = []
    for i in range(len(pts)):
        for j in range(i + 1, len(pts)):
            (ax, ay), (bx, by) = pts[i], pts[j]
            mx, my = ((ax + bx) // 2 + 60) // 2, ((ay + by) // 2 + 60) // 2
            paths.append([ax, ay, mx, my, bx, by])
    return paths[:3]


def vein_transform(paths, kind):
    """VeinPuzzle.rotateTile on points (size 120): flipY = mirror x, rotate = (120 - y, x)."""
    def flip(p):
        return [120 - v if k % 2 == 0 else v for k, v in enumerate(p)]

    def rot(p):
        out = []
        for k in range(0, len(p), 2):
            out += [120 - p[k + 1], p[k]]
        return out
    ops = {0: '', 5: 'r', 3: 'rr', 6: 'rrr', 2: 'f', 7: 'fr', 1: 'frr', 4: 'frrr'}[kind]
    out = []
    for p in paths:
        for op in ops:
            p = flip(p) if op == 'f' else rot(p)
        out.append(p)
    return out


DISC = [(dx, dy) for dy in range(-9, 10) for dx in range(-9, 10) if dx * dx + dy * dy <= 81]


def pipe_png(paths, size=120):
    px = box_pixels(size, size)
    for p in paths:
        for k in range(0, len(p) - 2, 2):
            ax, ay, bx, by = p[k], p[k + 1], p[k + 2], p[k + 3]
            steps = max(abs(bx - ax), abs(by - ay), 1)
            for t in range(0, steps + 1, 3):
                cx, cy = ax + (bx - ax) * t // steps, ay + (by - ay) * t // steps
                for dx, dy in DISC:
                    x, y = cx + dx, cy + dy
                    if 0 <= x < size and 0 <= y < size:
                        px[y * size + x] = 3
    return png(px, size, size, [(0, 0, 0, 0), rgba(0xF0D8D0, 255), rgba(0xC0A0A0, 255), rgba(0xC02020, 255)])


def vein_assets():
    s = Sheet('/veinsbg')                             # backdrop halves (scaled to the larger of w/1280, h/800)
    s.box(1280, 400, 'tl', 0x804040)
    s.box(1280, 400, 'tl', 0x703838)
    emit(s)
    # /veins (loaded 2/scale, sequences scaled 120 -> 16*tile): frames 0..75 tiles (base frames from
    # tileSpec and their rotated/mirrored copies; each frame carries the flow polylines of its
    # connections), 76..79 stream end caps (left upper/lower, right upper/lower), 80..83 cursor corners
    s = Sheet('/veins')
    kinds = [0, 5, 3, 6, 2, 7, 1, 4]                   # frame base+k is made with rotateTile kind kinds[k]
    frames = {}
    for base, half, mask in VEIN_SPEC:
        paths = vein_paths(mask)
        for k in range(8 if half else 4):
            frames[base + k] = vein_transform(paths, kinds[k])
    for f in range(76):
        paths = frames.get(f, [])
        key = ('pipe', f)
        s.image_keys[key] = len(s.images)
        s.images.append((120, 120, pipe_png(paths)))
        s.anims.append([(1, [(0, 0, 0, s.image_keys[key])])])
        if paths:
            s.seq(f, paths)
    for i in range(4):
        s.box(120, 120, 'tl', 0xC02020, 120)
    s.box(24, 24, 'tl', C_ICON)
    s.box(24, 24, 'tr', C_ICON)
    s.box(24, 24, 'br', C_ICON)
    s.box(24, 24, 'bl', C_ICON)
    emit(s)
    # /veinscl: move counter (loaded screenWidth/1280): seq 0 = clip rect x0,y0,x1,y1; seq 1 = 3 digit centres
    s = Sheet('/veinscl')
    s.box(240, 120, 'tl', C_DARK, 220)
    s.seq(0, [[30, 20, 210, 100], [60, 60, 120, 60, 180, 60]])
    emit(s)
    # /cells: blood cells flowing along the pipes (loadScaled: shifted copies, scaled 1/scale)
    s = Sheet('/cells')
    for rgb in (0xE04040, 0xD03030, 0xF06060):
        s.box(48, 48, 'c', rgb, 230)
    emit(s)


def injection_assets():
    # GameScene (portrait; /ukol loaded viewWidth/800): 0 lane bar (3 cells wide), 1 background tile,
    # 2 bottom centre, 3 bottom strip (its height places the bar), 4..6 items, 7..9 bad items,
    # 10 crosshair base, 11 crosshair (2 frames)
    s = Sheet('/ukol')
    s.box(600, 120, 'tl', 0x90A0C0, 200)
    s.box(200, 200, 'tl', 0xC8D8E8)
    s.box(300, 150, 'tl', C_FRAME)
    s.box(200, 160, 'tl', 0xA08060)
    for rgb in (C_PLAY, C_BUTTON, C_ICON):
        s.box(140, 140, 'tc', rgb)
    for rgb in (C_RED, 0xC060E0, 0xF08030):
        s.box(140, 140, 'tc', rgb)
    s.box(80, 80, 'c', C_DARK, 160)
    s.box(80, 80, 'c', C_RED, 200, frames=2)
    emit(s)
    # /zhopa1 (screens <= 900 high) and /zhopa: the patient; seq 0 = hit polygon, seq 1 = crosshair point
    for name, f in (('/zhopa1', 1.0), ('/zhopa', 2.0)):
        s = Sheet(name)
        s.box(400 * f, 600 * f, 'tl', 0xF0C8A0)
        s.seq(0, [[int(v * f) for v in (130, 230, 270, 230, 270, 370, 130, 370)], [int(200 * f), int(300 * f)]])
        emit(s)


def parts_assets():
    # PartsPuzzleScene (loaded min(w/1280, h/800)): /parts_interface 0..8 option panel nine slices
    # (frame 0 width = panel width), 9 option slot, 10 selection mark, 11 column head (its width =
    # column spacing), 12 floor (tiled), 13 column base, 14/15/16 name plate left/middle/right, 17 cursor
    s = Sheet('/parts_interface')
    s.box(220, 24, 'tl', C_FRAME)
    for i in range(1, 9):
        s.box(24, 24, 'tl', C_PANEL if i == 4 else C_FRAME)
    s.box(180, 170, 'tl', 0xF0F0F0)
    s.box(180, 170, 'tl', C_ICON, 100)
    s.box(300, 24, 'tc', C_GREY, 120)
    s.box(64, 64, 'tl', 0x90A090)
    s.box(300, 24, 'tc', C_GREY, 120)
    s.box(16, 48, 'tr', C_FRAME)
    s.box(16, 48, 'tl', C_PANEL)
    s.box(16, 48, 'tl', C_FRAME)
    s.box(48, 48, 'c', C_ICON, 200)
    emit(s)
    # /chastitela: 3 columns x 12 parts (frame column*12 + part), part 0 = the whole figure; 36 outline
    s = Sheet('/chastitela')
    for col in range(3):
        for t in range(12):
            if t == 0:
                s.anim_frames([(1, [(-100, 0, 200, 560, 0xF0C8A0, 180)])])
            else:
                y = 20 + (t - 1) * 48
                x = -90 + ((t - 1) % 3) * 60
                s.anim_frames([(1, [(x, y, 60, 44, [C_RED, C_PLAY, C_BUTTON][col], 255)])])
    s.anim_frames([(1, [(-110, -10, 220, 580, C_DARK, 60)])])
    emit(s)


def quiz_assets():
    # QuizDialog answer buttons (/quiz, loaded min(w,800)/800): styles 0 normal, 3 selected, 6 wrong,
    # 9 right; each = left cap, middle (tiled), right cap, vertically centred, 4-frame opening animation
    s = Sheet('/quiz')
    for rgb in (C_PANEL, C_ICON, C_RED, C_PLAY):
        for part in range(3):
            s.anim_frames([(1, [(0, -50 + 12 * (3 - k), 24, 100 - 24 * (3 - k), rgb, 255)]) for k in range(4)])
    emit(s)
    # speech-cloud for the comics: like <res>/oblako, 3x (loaded scale/3072)
    s = Sheet('/oblako2')
    nine_slice(s, 120, 120, C_WHITE, C_GREY, a=240)
    for anchor in ('tr', 'tr', 'tl', 'tl'):
        s.box(144, 144, anchor, C_WHITE, 240)
    s.box(192, 120, 'tl', C_BUTTON, label='Up')
    s.box(192, 120, 'tl', C_BUTTON, label='Down')
    s.seq(0, [[72, 72]])
    emit(s)
    # faces (QuizDialog codes {[R]<face A..H><mouth 1..9><eye 1..9>}, MiniGamesMenu faces 0..5, frames
    # 0 and 3/5): each face = 9 frames of one tick; 0..3 body with mouths, 4..8 eyes (small overlay)
    for folder, f in EMO_FOLDERS:
        s = Sheet(folder + '/emo')
        w, h = sc(400, f), sc(600, f)
        for face, rgb in enumerate((0xF0C8A0, 0xB08060, 0xF8E0B0, 0xD8A880, 0xE8C0A0, 0xD0D0D0, 0xA0A0A0, 0xF0D0C0)):
            fr = [(1, [(0, -h, w, h, rgb, 255)]) for _ in range(4)]
            fr += [(1, [(w // 4, -h + h // 8, w // 2, h // 6, C_WHITE, 255)]) for _ in range(5)]
            s.anim_frames(fr)
        emit(s)


COMIC_PANELS = {1: (9, {1, 0, 4, 3, 8}), 2: (17, {5, 9, 10, 11, 13, 12, 14}),
                3: (19, {2, 3, 4, 5, 6, 8, 9, 10, 11})}     # panel count, panels with a speech bubble


def comic_assets():
    # ComicPlayer /comics<n>: panels on a 1200x800 page (cells at page coordinates), seq (panel, 0) =
    # speech bubble rect x0,y0,x1,y1 (x0 > x1: tail right, y0 > y1: tail at the bottom)
    for n, (count, bubbles) in COMIC_PANELS.items():
        s = Sheet('/comics%d' % n)
        cols = 3 if count <= 9 else 5
        rows = (count + cols - 1) // cols
        pw, ph = 1200 // cols, 800 // rows
        for p in range(count):
            x, y = (p % cols) * pw + 8, (p // cols) * ph + 8
            s.anim_frames([(1, [(x, y, pw - 16, ph - 16, [0xF0E0C0, 0xD0E0F0, 0xE0F0D0][p % 3], 255)])])
            if p in bubbles:
                s.seq(p, [[x + 10, y + 10, x + pw - 30, y + ph // 2]])
        emit(s)


def shop_and_res_assets():
    for folder, aw, ah, f in RES_FOLDERS:
        def b(w, h, anchor='tl', rgb=C_PANEL, a=255, frames=1, label=None):
            s.box(sc(w, f), sc(h, f), anchor, rgb, a, frames, label=label)

        # ShopScreen <res>/shop: page 1 shelf (0..15: frame pairs left/right half, 8/10/12 rows, 14/15
        # quantity labels with seq (14|15, 0) = label centre, seq (10, 0) = item x0,y0,x1,y1), 16 item
        # slot, 17 price tag (seq = price centre), 18/19 "buy vitamins" button, 20..27 shelf 2 (seq 22),
        # 28..35 shelf 3 (seq 28, 30), 36 item overlay (frame = /items byte 4), 41/42 page arrows,
        # 43/44/45 coin counter row, 46 coin icon, 47..59 item pictures
        s = Sheet(folder + '/shop')
        for i in range(2):
            b(240, 40, rgb=C_FRAME)                 # 0, 1 top
        for i in range(2):
            b(240, 40, rgb=C_FRAME)                 # 2, 3
        for i in range(2):
            b(240, 40, rgb=C_FRAME)                 # 4, 5 bottom
        for i in range(2):
            b(240, 20, rgb=C_FRAME)                 # 6, 7 legs
        for i in range(2):
            b(240, 20, rgb=C_FRAME)                 # 8, 9 row top
        for i in range(2):
            b(240, 150, rgb=C_PANEL, frames=3)      # 10, 11 row (time = row)
        for i in range(2):
            b(240, 20, rgb=C_FRAME)                 # 12, 13 row bottom
        b(60, 40, 'tr', C_ICON, frames=3)           # 14 quantity label left
        b(60, 40, 'tl', C_ICON, frames=3)           # 15 quantity label right
        b(100, 120, rgb=0xF8F0E0)                   # 16 item slot
        b(100, 30, rgb=C_ICON)                      # 17 price tag (moved by its cell)
        s.anims[17] = [(1, [(0, sc(90, f), 0, s.anims[17][0][1][0][3])])]
        b(200, 60, rgb=C_PLAY, frames=2, label='Buy\nvitamins')   # 18 buy-vitamins button
        b(200, 60, rgb=C_WHITE, a=100, frames=4)    # 19 its flash
        for i in range(2):
            b(200, 40, rgb=C_FRAME)                 # 20, 21
        for i in range(2):
            b(200, 200, rgb=C_PANEL)                # 22, 23
        for i in range(2):
            b(200, 40, rgb=C_FRAME)                 # 24, 25
        for i in range(2):
            b(200, 20, rgb=C_FRAME)                 # 26, 27
        for i in range(2):
            b(200, 200, rgb=C_PANEL)                # 28, 29
        for i in range(2):
            b(200, 200, rgb=C_PANEL)                # 30, 31
        for i in range(2):
            b(200, 40, rgb=C_FRAME)                 # 32, 33
        for i in range(2):
            b(200, 20, rgb=C_FRAME)                 # 34, 35
        s.anim_frames([(1, [(sc(70, f), sc(5, f), sc(28, f), sc(28, f), [C_RED, C_PLAY, C_BUTTON][k % 3], 255)])
                       for k in range(21)])         # 36 item overlay
        for i in range(37, 41):
            b(16, 16, rgb=C_GREY)                   # 37..40 unused
        b(80, 120, 'cl', C_BUTTON, label='Page\n1')  # 41 page back
        b(80, 120, 'cr', C_BUTTON, label='Page\n2')  # 42 page forward
        b(24, 60, rgb=C_FRAME)                      # 43 counter left
        b(24, 60, rgb=C_PANEL)                      # 44 counter middle
        b(24, 60, rgb=C_FRAME)                      # 45 counter right
        b(48, 48, 'cl', C_ICON)                     # 46 coin
        for k in range(13):
            s.box(sc(90, f), sc(100, f), 'tl', [C_RED, C_PLAY, C_BUTTON, C_ICON][k % 4])
            s.anims[-1] = [(1, [(sc(5, f), sc(5, f), 0, s.anims[-1][0][1][0][3])])]     # 47..59 items
        s.seq(14, [[-sc(30, f), sc(20, f)]])
        s.seq(15, [[sc(30, f), sc(20, f)]])
        s.seq(10, [[sc(20, f), sc(15, f), sc(130, f), sc(15, f)]])
        s.seq(17, [[sc(50, f), sc(105, f)]])
        s.seq(22, [[sc(30, f), sc(40, f)]])
        s.seq(28, [[sc(150, f), sc(40, f)]])
        s.seq(30, [[sc(30, f), sc(40, f)]])
        emit(s)
        # <res>/shopdesc: item description strip (left cap, middle, right cap)
        s = Sheet(folder + '/shopdesc')
        b(40, 120, rgb=C_FRAME)
        b(40, 120, rgb=C_PANEL)
        b(40, 120, rgb=C_FRAME)
        emit(s)
        # AwardsScene <res>/interface: 12..20 info panel nine slices, 21 corner decoration; 0..11 unused
        s = Sheet(folder + '/interface')
        for i in range(12):
            b(16, 16, rgb=C_GREY)
        nine_slice(s, sc(32, f), sc(32, f), C_PANEL, C_FRAME)
        b(120, 120, 'br', C_ICON, 200)
        emit(s)
        # MiniGamesMenu <res>/mini_back_hero, mini_back_sel: card nine slices 0..8, 9 (its height
        # lifts the face); <res>/mini_games: 0..5 game icons, 6 icon back, 7/8/9 title bar,
        # 10..13 level slider (left, track, right, knob), 14 level badge
        for name, rgb in (('/mini_back_hero', C_PANEL), ('/mini_back_sel', 0xFFF0A0)):
            s = Sheet(folder + name)
            nine_slice(s, sc(40, f), sc(40, f), rgb, C_FRAME)
            b(40, 60, rgb=C_FRAME)
            emit(s)
        s = Sheet(folder + '/mini_games')
        for rgb in (C_RED, C_ICON, C_BUTTON, C_PLAY, 0xC060E0, 0xF08030):
            b(120, 120, 'c', rgb)
        b(160, 160, 'br', C_WHITE, 200)
        b(60, 80, rgb=C_FRAME)
        b(400, 80, rgb=C_PANEL)
        b(60, 80, rgb=C_FRAME)
        b(30, 60, rgb=C_FRAME)
        b(600, 60, rgb=C_PANEL)
        b(30, 60, rgb=C_FRAME)
        b(40, 80, 'tc', C_BUTTON)
        b(100, 100, 'c', C_ICON)
        emit(s)

    # AwardsScene /awards_misc (loaded 1/2): 0 lock
    s = Sheet('/awards_misc')
    s.box(64, 64, 'c', C_DARK, 200)
    emit(s)


def awards_sheet(f):
    """External <ext>/<fln>/awards (AwardsScene): frame 0 = the wall (its size bounds the scrolling),
    frames 1..40 = the award cards at wall coordinates."""
    s = Sheet('awards')
    card, step = sc(120, f), sc(160, f)
    s.box(8 * step + sc(40, f), 5 * step + sc(40, f), 'tl', 0x6A4A2A)
    for i in range(40):
        x, y = sc(40, f) + (i % 8) * step, sc(40, f) + (i // 8) * step
        s.anim_frames([(1, [(x, y, card, card, [C_ICON, C_GREY, 0xD08040][i % 3], 255)])])
    return s


def story_assets():
    # /seq: readUTF lines, tab separated (seq.txt keeps the tabs; "\t" escapes work too)
    put('/seq', utf_lines(plain_lines('seq.txt')))
    # /items (ShopScreen): 21 x 6 bytes: hint1..hint4 counts, frame of overlay 36, price
    data = bytearray()
    for line in plain_lines('items.txt'):
        vals = [int(v) for v in line.split()]
        if len(vals) != 6 or not all(0 <= v <= 255 for v in vals):
            raise ValueError('items.txt: need 6 numbers 0..255: ' + line)
        data += bytes(vals)
    if len(data) != 21 * 6:
        raise ValueError('items.txt: need 21 items')
    put('/items', bytes(data))


OBJECT_RGB = [C_RED, C_BUTTON, C_PLAY, 0xC060E0, 0xF08030, 0x40C0C0, C_DARK, 0xE0E060]


def hog_assets():
    # LocationScreen /scenes (from scenes.txt) and its art. /scene<loc> (loaded screenHeight/480): frame 0
    # background (800x480), frame 1 + i = the i-th thing of the location (centred on its place).
    # /hog (same scale): 0 list bar (tiled along the bottom), 1 hint button (bottom left), 2 hint marker
    lines = plain_lines('scenes.txt')
    put('/scenes', utf_lines(lines))
    things = {}
    for line in lines:
        loc, kind, name = line.split('\t')[:3]
        things.setdefault(int(loc), []).append((kind, name))
    for loc, items in sorted(things.items()):
        s = Sheet('/scene%d' % loc)
        s.box(800, 480, 'tl', [0xB0C8A0, 0xC8B0A0, 0xA0B8C8, 0xC8C8A0][loc % 4])
        for i, (kind, name) in enumerate(items):
            if kind == 'o':
                s.box(56, 56, 'c', OBJECT_RGB[i % len(OBJECT_RGB)])
            elif kind == 'v':
                s.box(28, 28, 'c', C_VITAMIN)
            else:
                s.box(24, 24, 'c', C_WHITE, 120)
        emit(s)
    s = Sheet('/hog')
    s.box(32, 60, 'tl', C_PANEL, 230)
    s.box(72, 60, 'bl', C_ICON, label='Hint')
    s.box(90, 90, 'c', C_WHITE, 120)
    emit(s)


def scene_assets():
    hog_assets()
    match3_assets()
    race_assets()
    vein_assets()
    injection_assets()
    parts_assets()
    quiz_assets()
    comic_assets()
    shop_and_res_assets()
    story_assets()


# --------------------------------------------------------------------------------------------------
# text tables and sounds
# --------------------------------------------------------------------------------------------------


def text_assets():
    put('/translate', utf_lines(translate_entries()))
    put('/sounds_list', utf_lines(plain_lines('sounds_list.txt')))
    # /config (SDK Localization, "encrypted" form with xor key 0): each "key: value" line as
    # writeUTF(hex of its modified UTF-8 bytes)
    if os.path.exists(os.path.join(SRC, 'config.txt')):
        put('/config', b''.join(java_utf(java_utf(line)[2:].hex().upper())
                                for line in plain_lines('config.txt', unesc=False)))


def sound_names():
    names = []
    for line in plain_lines('sounds_list.txt'):
        if not line.startswith('['):
            names.append(line)
    return names


class BitWriter:
    """Vorbis bit packing: values LSB first, bytes filled from their low bit."""
    def __init__(self):
        self.out = bytearray()
        self.bit = 0

    def put(self, value, bits):
        for i in range(bits):
            if self.bit == 0:
                self.out.append(0)
            if value >> i & 1:
                self.out[-1] |= 1 << self.bit
            self.bit = (self.bit + 1) & 7

    def data(self):
        return bytes(self.out)


OGG_CRC = []
for _i in range(256):
    _r = _i << 24
    for _ in range(8):
        _r = ((_r << 1) ^ 0x04C11DB7) if _r & 0x80000000 else (_r << 1)
    OGG_CRC.append(_r & 0xFFFFFFFF)


def ogg_crc(data):
    crc = 0
    for b in data:
        crc = ((crc << 8) & 0xFFFFFFFF) ^ OGG_CRC[((crc >> 24) ^ b) & 0xFF]
    return crc


def ogg_page(packets, flags, granule, seq):
    lacing, body = bytearray(), b''
    for p in packets:
        n = len(p)
        while n >= 255:
            lacing.append(255)
            n -= 255
        lacing.append(n)
        body += p
    head = b'OggS' + struct.pack('<BBqIIIB', 0, flags, granule, 0x5C12B5, seq, 0, len(lacing)) + bytes(lacing)
    page = bytearray(head + body)
    page[22:26] = struct.pack('<I', ogg_crc(page))
    return bytes(page)


def silent_ogg():
    """A valid, very short Ogg Vorbis stream of silence (mono, 22050 Hz, ~0.1 s): one 2-entry
    codebook, a floor 1 without partitions, an empty residue, one mapping and one short-block mode;
    each audio packet marks the channel's floor unused."""
    ident = b'\x01vorbis' + struct.pack('<IBIiiiBB', 0, 1, 22050, 0, 0, 0, 0xB8, 1)
    vendor = b'make_assets'
    comment = b'\x03vorbis' + struct.pack('<I', len(vendor)) + vendor + struct.pack('<I', 0) + b'\x01'
    w = BitWriter()
    w.put(0, 8)                                   # 1 codebook
    w.put(0x564342, 24); w.put(1, 16); w.put(2, 24); w.put(0, 1); w.put(0, 1)
    w.put(0, 5); w.put(0, 5)                      # two entries of length 1
    w.put(0, 4)                                   # no lookup
    w.put(0, 6); w.put(0, 16)                     # time domain transforms (placeholder)
    w.put(0, 6); w.put(1, 16)                     # 1 floor, type 1
    w.put(0, 5); w.put(0, 2); w.put(8, 4)         # no partitions, multiplier 1, rangebits 8
    w.put(0, 6); w.put(0, 16)                     # 1 residue, type 0
    w.put(0, 24); w.put(0, 24); w.put(0, 24); w.put(0, 6); w.put(0, 8)
    w.put(0, 3); w.put(0, 1)                      # cascade of the one classification: none
    w.put(0, 6); w.put(0, 16)                     # 1 mapping, type 0
    w.put(0, 1); w.put(0, 1); w.put(0, 2)         # 1 submap, no coupling
    w.put(0, 8); w.put(0, 8); w.put(0, 8)         # submap 0: time, floor 0, residue 0
    w.put(0, 6); w.put(0, 1); w.put(0, 16); w.put(0, 16); w.put(0, 8)   # 1 mode: short block, mapping 0
    w.put(1, 1)                                   # framing
    setup = b'\x05vorbis' + w.data()
    packets = 20
    audio = [b'\x00'] * packets                  # audio packet, mode 0, floor unused
    return (ogg_page([ident], 0x02, 0, 0) + ogg_page([comment, setup], 0, 0, 1)
            + ogg_page(audio, 0x04, (packets - 1) * 128, 2))


# map of the 11 locations: (column, row) of each location's area on the map
MAP_CELLS = [(0, 0), (1, 0), (2, 0), (3, 0), (0, 1), (1, 1), (2, 1), (3, 1), (0, 2), (1, 2), (2, 2)]


def map_sheets(f):
    """External map art (GameEngine state 13, drawMap): karta_back frame 0 = the whole map (its size
    bounds the scrolling); karta frame 10-i = area of location i (drawn for visited/active ones),
    frame 11 = overlay drawn last; karta2 frame 10-i = the node of location i (tap target; loaded
    plain, NIGHT- and MIST-tinted). Cells are at map coordinates."""
    cw, ch = sc(400, f), sc(320, f)
    back = Sheet('karta_back')
    back.box(4 * cw + sc(100, f), 3 * ch + sc(100, f), 'tl', 0xB0C8A0)
    areas, nodes = Sheet('karta'), Sheet('karta2')
    area_cells, node_cells = [], []
    for i, (cx, cy) in enumerate(MAP_CELLS):
        x, y = sc(50, f) + cx * cw, sc(50, f) + cy * ch
        area_cells.append((x + sc(20, f), y + sc(20, f), cw - sc(40, f), ch - sc(40, f)))
        node_cells.append((x + cw // 2 - sc(40, f), y + ch // 2 - sc(40, f), sc(80, f), sc(80, f)))
    for i in range(11):                       # frame 10 - i belongs to location i
        x, y, w, h = area_cells[10 - i]
        areas.anim_frames([(1, [(x, y, w, h, 0xF0E0A0, 140)])])
        x, y, w, h = node_cells[10 - i]
        nodes.anim_frames([(1, [(x, y, w, h, C_RED, 255)])])
    areas.anim_frames([(1, [(sc(20, f), sc(20, f), sc(160, f), sc(80, f), C_WHITE, 200)])])   # 11 overlay
    return [back, areas, nodes]


def cdn_assets():
    os.makedirs(CDN, exist_ok=True)
    # ResourceDownloader: <set>.zip is saved as <ext>/<fln>/<fln>.dat and unzipped there (flat)
    for set_name, fln, f in EXT_FOLDERS:
        entries = []
        for sh in map_sheets(f) + [awards_sheet(f)]:
            entries += sh.files()
        write_zip(os.path.join(CDN, set_name + '.zip'), entries)
    # sounds.zip is unzipped into <ext>/sounds, whose sub-folders the downloader creates first
    snd = [(n + '.ogg', silent_ogg()) for n in sound_names()]
    write_zip(os.path.join(CDN, 'sounds.zip'), snd)


def main():
    start_assets()
    scene_assets()
    text_assets()
    flush_assets()
    cdn_assets()
    print('assets: %d files in %s' % (len(written), OUT))


if __name__ == '__main__':
    main()
