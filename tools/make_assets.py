#!/usr/bin/env python3
"""Generates the game's assets in their plainest working form.

Run from anywhere:  python3 tools/make_assets.py [project_dir]

Writes
  src/main/assets/            APK assets (sprite sheets, fonts, text tables, kernels, logos)
  src/main/assets-gen-cdn/    what the CDN stand-in serves: small.zip, med.zip, big.zip (map art for
                              the resolution folders 05, 075, 1) and sounds.zip
from the readable sources in src/main/assets-src/ plus the sheet layouts defined below.

Missing art is replaced by plain placeholder images (boxes with a border) whose sizes make the
layouts work; the frame/animation/sequence counts are the ones the code indexes.  Fonts are a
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
    px = bytearray(w * h)
    for y in range(h):
        for x in range(w):
            edge = border and (x == 0 or y == 0 or x == w - 1 or y == h - 1)
            px[y * w + x] = 2 if edge else 1
    return px


def rgba(rgb, a=255):
    return ((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, a)


def box_png(w, h, rgb, a=255, border_a=None):
    fill = rgba(rgb, a)
    if border_a is None:
        border_a = 0 if a == 0 else max(a, 200)
    dark = rgba(((rgb >> 1) & 0x7F7F7F), border_a)
    return png(box_pixels(w, h), w, h, [(0, 0, 0, 0), fill, dark])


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


class Sheet:
    def __init__(self, name):
        self.name = name
        self.anims = []        # list of list of (duration, [cells])
        self.images = []       # png bytes
        self.image_keys = {}
        self.seqs = {}         # anim -> list of short lists

    def image(self, w, h, rgb, a=255):
        w = max(8, int(round(w)))
        h = max(8, int(round(h)))
        key = (w, h, rgb, a)
        if key not in self.image_keys:
            self.image_keys[key] = len(self.images)
            self.images.append((w, h, box_png(w, h, rgb, a)))
        return self.image_keys[key]

    def box(self, w, h, anchor='tl', rgb=C_PANEL, a=255, frames=1, dur=1):
        """Adds one animation: `frames` frames of `dur` ticks, each one placeholder box."""
        idx = self.image(w, h, rgb, a)
        w, h = self.images[idx][0], self.images[idx][1]
        fx, fy = ANCHORS[anchor]
        cell = (int(math.floor(fx * w)), int(math.floor(fy * h)), 0, idx)
        self.anims.append([(dur, [cell]) for _ in range(frames)])
        return len(self.anims) - 1

    def boxes(self, count, *args, **kw):
        for _ in range(count):
            self.box(*args, **kw)

    def anim_frames(self, frames):
        """frames: list of (duration, [(dx, dy, w, h, rgb, a)])"""
        out = []
        for dur, cells in frames:
            cs = []
            for dx, dy, w, h, rgb, a in cells:
                cs.append((dx, dy, 0, self.image(w, h, rgb, a)))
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
# resolution folders (GameEngine.getSplashPath / screenAnchors): the name's tail after 2 chars is the
# emo scale code (MiniGamesMenu: "/emo" + getSplashPath().substring(2)); f = art scale vs 1280x800.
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

    # /splash (main-menu title; loaded screenHeight/800). Animations 0..5 fly-in parts (splashSprite
    # springs), 4 gives the centre line; 6.. are drawn at (centre + x, 2) with attribute 0.
    s = Sheet('/splash')
    for i in range(6):
        s.box(96, 96, 'tc', C_ICON, 255)
    s.box(560, 110, 'tc', 0xF8E8C0, 230)        # 6: title banner
    emit(s)

    # /icons: TextItem icons 0..5 (results list), 1 (award toast), 4 = '^' glyph of the title font.
    s = Sheet('/icons')
    for rgb in (C_BUTTON, C_ICON, C_PLAY, C_RED, C_ICON, C_GREY, C_BUTTON, C_PLAY):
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
    for rgb in (C_PLAY, C_RED, C_BUTTON, C_BUTTON, C_ICON, C_ICON):
        s.box(96, 64, 'bl', rgb)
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
    # 6 play, 7 corner button (hidden unless GameEngine.MusicON), 8 level list, 9 mini-games, 10 about,
    # 11 help, 12 high scores, 13 awards, 14 glow shape of the strip items, 15/16 social links,
    # 17 share, 18 cloud awards
    s = Sheet('/menu')
    s.box(120, 90, 'tc', C_ICON)            # 0
    s.box(90, 90, 'tc', C_BUTTON)           # 1
    s.box(100, 100, 'tc', C_BUTTON)         # 2
    s.box(100, 100, 'tc', C_BUTTON)         # 3
    s.box(100, 100, 'tc', C_BUTTON)         # 4
    s.box(100, 100, 'tc', C_BUTTON)         # 5
    s.box(140, 140, 'tc', C_PLAY)           # 6
    s.box(80, 80, 'tc', C_GREY)             # 7
    for i in range(8, 19):
        s.box(100, 70, 'tc', 0x80C0F0 if i != 14 else C_WHITE)
    emit(s)

    # /book: book pages for level list / help / about / scores (loaded screenWidth/1280).
    # 0..11 outer frame with lower fill, 12..20 page, 21 badge (bottom on the top line),
    # 22/23 page arrows left/right (vertically centred), 24 margin height, 25/26/27 spine top/middle/bottom
    s = Sheet('/book')
    nine_slice(s, 48, 48, C_FRAME, 0x6A4A2A, fill_bottom=True)
    nine_slice(s, 24, 24, C_PANEL, 0xD8C090)
    s.box(160, 64, 'tl', C_ICON)            # 21
    s.box(64, 96, 'tl', C_BUTTON)           # 22
    s.box(64, 96, 'tl', C_BUTTON)           # 23
    s.box(64, 64, 'tl', C_FRAME, 0)         # 24 (only its height is used)
    s.box(32, 24, 'tl', 0xB89860)           # 25
    s.box(32, 32, 'tl', 0xC8A870)           # 26
    s.box(32, 24, 'bl', 0xB89860)           # 27
    emit(s)

    # /help: one picture per help item (frame = item index; 0 = header picture)
    s = Sheet('/help')
    s.box(480, 160, 'c', C_PANEL)
    for i in range(1, 20):
        s.box(320, 200, 'c', 0xD0E0F0)
    emit(s)

    # /panel: in-game HUD (loaded clamp(width,480,850)/850). 0 bar (tiled), 1 back button (top left),
    # 9/10/11 score box caps+middle, 15/16/17 timer box, 28 timer icon; the others are unused.
    s = Sheet('/panel')
    s.box(32, 56, 'tl', C_FRAME, 230)       # 0
    s.box(64, 56, 'tl', C_RED)              # 1
    for i in range(2, 9):
        s.box(16, 16, 'tl', C_GREY)
    s.box(16, 48, 'tl', C_PANEL)            # 9
    s.box(16, 48, 'tl', C_PANEL)            # 10
    s.box(16, 48, 'tl', C_PANEL)            # 11
    for i in range(12, 15):
        s.box(16, 16, 'tl', C_GREY)
    s.box(16, 48, 'tl', C_PANEL)            # 15
    s.box(16, 48, 'tl', C_PANEL)            # 16
    s.box(16, 48, 'tl', C_PANEL)            # 17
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
    s.box(24, 56, 'tl', C_ICON)             # 10
    s.box(24, 56, 'tl', C_FRAME)            # 11
    s.box(64, 64, 'tl', 0xF0F0F0)           # 12
    s.box(64, 64, 'tl', C_ICON)             # 13
    s.box(64, 64, 'tl', C_GREY)             # 14
    s.box(64, 64, 'tl', C_RED, 160)         # 15
    emit(s)

    # level-list medals (GameEngine digitSprites; loaded screenHeight/1600, also HAZE-tinted):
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
        nine_slice(s, sc(40, f), sc(40, f), C_PANEL, C_FRAME)
        emit(s)
        # <res>/oblako: speech cloud. 0..8 nine slices, 9/10/11/12 tails (left/left-quiz/right/right-quiz,
        # drawn with "top" anchor), 13/14 scroll arrows up (bottom-centre anchored) / down;
        # sequence (0,0) = {border x, border y} text insets
        s = Sheet(folder + '/oblako')
        nine_slice(s, sc(40, f), sc(40, f), C_WHITE, C_GREY, a=240)
        for anchor in ('tr', 'tr', 'tl', 'tl'):
            s.box(sc(48, f), sc(48, f), anchor, C_WHITE, 240)
        s.box(sc(64, f), sc(40, f), 'tl', C_BUTTON)
        s.box(sc(64, f), sc(40, f), 'tl', C_BUTTON)
        s.seq(0, [[sc(24, f), sc(24, f)]])
        emit(s)
        # <res>/splash_combined.png: the picture at the bottom centre of the main menu
        put(folder + '/splash_combined.png', box_png(sc(600, f), sc(420, f), 0xC0D8F0, 160))


# --------------------------------------------------------------------------------------------------
# text tables and sounds
# --------------------------------------------------------------------------------------------------


def text_assets():
    put('/translate', utf_lines(translate_entries()))
    put('/sounds_list', utf_lines(plain_lines('sounds_list.txt')))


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
    # ResourceDownloader: <set>.zip is saved as <ext>/<fln>/<fln>.dat and unzipped there (flat: the
    # unzip creates no folders)
    for set_name, fln, f in EXT_FOLDERS:
        entries = []
        for sh in map_sheets(f):
            entries += sh.files()
        write_zip(os.path.join(CDN, set_name + '.zip'), entries)
    # sounds.zip is unzipped into <ext>/sounds, whose sub-folders the downloader creates first
    snd = [(n + '.ogg', silent_ogg()) for n in sound_names()]
    write_zip(os.path.join(CDN, 'sounds.zip'), snd)


def main():
    start_assets()
    text_assets()
    flush_assets()
    cdn_assets()
    print('assets: %d files in %s' % (len(written), OUT))


if __name__ == '__main__':
    main()
