#!/usr/bin/env python3
"""Writes the game's data under src/main/assets (run from the repo root: python3 tools/mkassets.py).

Every file is placeholder data in the byte layout of its reader in src/main/java: sprites
(SpriteSet/Part/Frame/Animation), maps (TileMap.loadMap), scripts (ScriptParser.loadScript, compiled
from tools/scripts.txt with the tables of CommandTables.java), the scene (SceneController), the
/rpg/def tables, the /rpg/mid integer tables, setting.ini, PNG images and MIDI tracks. Art is one
plain shape per thing; the only words in it are button words. The output is deterministic.

Touch areas the jobs use, in game coordinates (640x360, x y w h; a sprite rect is this minus the
screen centre 320,180):
  title (Cover frame 27)  up 296 148 48 40 | down 296 258 48 40 | select 220 198 200 50
  music prompt / title sound (fixed in code)  on 0 300 60 60 | off 580 300 60 60; intro skip 580 300 60 60
  load page (Cover 38)    slot0 220 80 200 56 | slot1 220 150 200 56 | slot2 220 220 200 56 | back 560 310 70 40
  help/about (Cover 33)   up 580 60 50 40 | down 580 250 50 40 | back 560 310 70 40 (or 10 310 70 40)
  new-game dialog (U_01 25) yes 210 196 90 36 | no 340 196 90 36
  map pad (JoyStick 0)    skill1 '1' 480 292 52 52 | skill2 '7' 480 232 52 52 | skill3 '9' 564 196 52 52
                          skill4 '0' 564 132 52 52 | attack/talk/box '5' 552 268 76 76
                          menu 500 8 60 28 | tianshu 572 8 60 28 | up 80 198 | left 38 240 | right 122 240
                          | down 80 282 | centre 80 240 (40x40 each, under the joystick, centre 100 260)
  text box / list / choice / story: tap anywhere (Fire); choices and lists then take their first entry
  menu tabs (U_01 0-3)    status 60 24 90 30 | items 160 24 90 30 | skills 260 24 90 30 | task 360 24 90 30
                          close (status, task) 500 300 70 30
  items (U_01 1)          kinds 60 70+26k 70 24 (k 0-4: weapon clothes shoes ornament potions)
                          cells 190+48c 70+44r 46 42 (c 0-3, r 0-2) | back 500 300 70 30
  item dialog (U_01 7/25) use 230 150 80 36 | set-auto 330 150 80 36 | equip 210 196 90 36 | back 340 196 90 36
  skills (U_01 2)         upgrade rows 190 80+48i 70 40 (i 0-3) | up 290 76 40 40 | down 290 228 40 40
  skill confirm (U_01 22) yes 210 204 90 36 | no 340 204 90 36
  shop (U_01 4)           buy tab 60 24 90 30 | sell tab 170 28 70 24 | cells 60+61c 70+44r 59 42 (c 0-5, r 0-2)
                          up 446 70 40 40 | down 446 162 40 40 | exit 500 300 70 30
  count (U_01 17)         minus 350 134 40 28 | plus 400 134 40 28 | buy 210 210 90 36 | cancel 340 210 90 36
  tianshu (U_01 38)       entries 230 62+34i 180 32 (i 0-5: save, x2 level, buy merit, lottery, x10 exp,
                          settings) | ok 236 286 80 36 | back 334 286 80 36
  settings (U_01 14)      entries 230 72+40k 180 32 (k 0-3: shop, volume, help, title) | back 334 286 80 36
  volume (U_01 33)        on 196 212 80 36 | off 364 212 80 36 | apply 280 262 80 36 (or the gap between)
  help (U_01 16)          up 480 70 50 40 | down 480 250 50 40 | back 520 296 70 36 (or 50 296 70 36)
  save page (U_01 23)     slot0 240 66 220 56 | slot1 240 136 220 56 | back 400 286 80 36
  pay overlays (jifei 0/2, zhengban.jpg)  cancel 180 226 100 40 | buy 360 226 100 40
  world map (Bmap 9, absolute)  spot i at 50+112(i%5) 50+88(i//5) 84 60; open: 0 (Map_01), 1 (Map_12)
"""
import os
import re
import struct
import zlib

from PIL import Image, ImageDraw, ImageFont

OUT = 'src/main/assets'
JAVA = 'src/main/java'
FILES = {}


def put(path, data):
    FILES[path] = data


def i8(v): return struct.pack('>b', v)
def i16(v): return struct.pack('>h', v)
def i32(v): return struct.pack('>i', v)
def col(c): return struct.pack('>I', 0xFF000000 | c)
def utf(s): b = s.encode('utf-8'); return struct.pack('>H', len(b)) + b
def flag(v): return b'\1' if v else b'\0'


# ------------------------------------------------------------------------------------------ sprites
# Part keys: ('F', rgb, w, h) fill, ('O', rgb, w, h) outline, ('T', rgb, text, anchor) text,
# ('I', sx, sy, w, h, image) image region, ('V', rgb, w, h, ex, ey) filled triangle,
# ('A', rgb, w, h, start, arc) filled arc, ('a', rgb, w, h, start, arc) arc outline, ('X',) nothing.
PART = {'F': 3, 'O': 2, 'V': 5, 'A': 7, 'a': 6}


def part_bytes(k):
    t = k[0]
    if t == 'X':
        return i8(11)
    if t == 'I':
        return i8(0) + b''.join(i16(v) for v in k[1:5]) + i8(k[5])
    if t == 'T':
        return i8(10) + col(k[1]) + utf(k[2]) + i32(k[3])
    return i8(PART[t]) + col(k[1]) + b''.join(i16(v) for v in k[2:])


class Spr:
    """A sprite file: parts are made on first use; fixed part slots keep the indexes the code names."""

    def __init__(self, parts=0, fixed=None, images=()):
        self.images, self.nparts, self.slots, self.keys = list(images), parts, dict(fixed or {}), {}
        for i, k in self.slots.items():
            self.keys.setdefault(k, i)
        self.frames, self.anims = [], []

    def pi(self, k):
        if k not in self.keys:
            i = 0
            while i in self.slots:
                i += 1
            self.slots[i], self.keys[k] = k, i
        return self.keys[k]

    def frame(self, items=(), rects=(), at=None):
        f = ([(self.pi(k), x, y) for k, x, y in items], list(rects))
        if at is None:
            at = len(self.frames)
        while len(self.frames) <= at:
            self.frames.append(([], []))
        self.frames[at] = f
        return at

    def anim(self, *steps):
        self.anims.append(steps)

    def data(self):
        n = max([self.nparts] + [i + 1 for i in self.slots])
        out = i8(len(self.images)) + b''.join(utf(s) for s in self.images) + i16(n)
        out += b''.join(part_bytes(self.slots.get(i) or ('X',)) for i in range(n))
        out += i16(len(self.frames))
        for items, rects in self.frames:
            out += i16(len(items)) + b''.join(i16(p) + i16(x) + i16(y) + i8(0) for p, x, y in items)
            out += i8(len(rects)) + b''.join(b''.join(i16(v) for v in r) for r in rects)
        out += i16(len(self.anims))
        for steps in self.anims:
            out += i8(0) + i16(len(steps)) + b''.join(i16(f) + i16(d) for f, d in steps)
        return out


def save_sprite(name, s):
    put('rpg/sprite/%s.bin' % name, s.data())


# Drawing helpers; UI coordinates are given on the 640x360 screen and turned into offsets from its
# centre, where UI sprites are drawn.
def box(x, y, w, h, c): return (('F', c, w, h), x, y)
def edge(x, y, w, h, c): return (('O', c, w, h), x, y)
def word(x, y, w, h, t, c=0xFFFFFF): return (('T', c, t, 17), x + w // 2, y + (h - 19) // 2)
def ring(x, y, d, c): return (('a', c, d, d, 0, 360), x, y)
def dot(x, y, d, c): return (('A', c, d, d, 0, 360), x, y)
def mark(x, y, c=0xFFE040): return (('V', c, 0, 12, 8, 6), x, y)   # a small triangle pointing right
def S(x, y, w=0, h=0): return (x - 320, y - 180, w, h)


def sbox(r, c): x, y, w, h = S(*r); return box(x, y, w, h, c)
def sedge(r, c): x, y, w, h = S(*r); return edge(x, y, w, h, c)
def sword(r, t, c=0xFFFFFF): x, y, w, h = S(*r); return word(x, y, w, h, t, c)
def button(r, t=None, fill=0x34466E, line=0xC8D0E8):
    return [sbox(r, fill), sedge(r, line)] + ([sword(r, t)] if t else [])
def rect(r, c=4): return (c,) + S(*r)


PANEL, PEDGE, DARK, MID, LIGHT = 0x1C2438, 0xC8D0E8, 0x101622, 0x9098A8, 0xD8D0B8
NONE = (0, 0, 0, 0)   # an unused rect: zero size at the top-left corner, never hit

# ------------------------------------------------------------------ touch layout (screen coords)
PAD = {0: (564, 132, 52, 52), 1: (480, 292, 52, 52), 2: (80, 198, 40, 40), 3: (80, 240, 40, 40),
       4: (38, 240, 40, 40), 5: (552, 268, 76, 76), 6: (122, 240, 40, 40), 7: (480, 232, 52, 52),
       8: (80, 282, 40, 40), 9: (564, 196, 52, 52), 10: (500, 8, 60, 28), 11: (572, 8, 60, 28)}
MENU_UP, MENU_DOWN, MENU_SEL = (296, 148, 48, 40), (296, 258, 48, 40), (220, 198, 200, 50)
TABS = [(60, 24, 90, 30), (160, 24, 90, 30), (260, 24, 90, 30), (360, 24, 90, 30)]
TAB_WORDS = ['属性', '物品', '技能', '任务']
B_OK, B_BACK = (420, 300, 70, 30), (500, 300, 70, 30)
L_OK, L_BACK = (441, 308, 28, 14), (521, 308, 28, 14)
YES, NO = (210, 196, 90, 36), (340, 196, 90, 36)


def pad_sprite():
    s = Spr()
    base = [sedge(PAD[i], 0xE8E8E8) for i in (0, 1, 7, 9, 10, 11)] + button(PAD[5], '攻击', 0xA03030)
    s.frame(base, [rect(PAD[i], 1) for i in range(12)])
    for i in range(1, 18):
        items = []
        if i in (1, 2, 7, 9):            # cooldown masks over rects 0, 1, 7, 9
            items = [sbox(PAD[{1: 0, 2: 1, 7: 7, 9: 9}[i]], 0x202020)]
        elif i == 5:
            items = button(PAD[5], '攻击', 0xFF7050, 0xFFFFFF)
        elif i in (10, 11):
            x, y, w, h = PAD[i]
            items = [sedge(PAD[i], 0xFFE040), sedge((x + 2, y + 2, w - 4, h - 4), 0xFFE040)]
        s.frame(items)
    s.frame([], [rect(r, 1) for r in [(0, 250, 16, 16), (0, 270, 16, 16), (0, 290, 16, 16),
                                      (0, 310, 16, 16), (0, 340, 16, 16), (624, 340, 16, 16)]])
    s.anim((0, 100))
    return s


def hud_sprite():
    s = Spr()
    skill = [PAD[1], PAD[7], PAD[9], PAD[0]]
    rects = [(12, 10, 200, 8), (12, 22, 200, 8), (220, 10, 48, 12), (516, 15, 28, 14),
             (588, 15, 28, 14), (12, 34, 200, 4)] + skill + [(524, 196, 32, 32), (524, 132, 32, 32)]
    rects += [(x + 3, y + 3, 9, 10) for x, y, w, h in skill] + [(510, 200, 9, 10), (510, 136, 9, 10)]
    s.frame([sbox((10, 8, 204, 12), DARK), sbox((10, 20, 204, 12), DARK), sbox((10, 32, 204, 8), DARK),
             sbox((216, 6, 56, 20), 0x34466E)], [rect(r, 1) for r in rects])
    for i in range(1, 10):
        s.frame()
    s.frame([edge(-90, -120, 180, 10, 0xFFFFFF)], [(1, -90, -120, 180, 10)])   # 10, 11: boss bar, drawn at 230,160
    s.frame([box(-90, -120, 180, 10, 0xE02020)])
    s.frame()   # 12: the last frame, HUD hidden
    s.anim((0, 100))
    s.anim((0, 300))
    s.anim((12, 300))
    s.anim((12, 100))
    return s


def cover_sprite():
    s = Spr()
    bg = box(-320, -180, 640, 360, 0x102030)
    s.frame([bg, sbox((120, 36, 400, 60), 0x405080), sedge((120, 36, 400, 60), PEDGE)]
            + button(MENU_UP, '上') + button(MENU_DOWN, '下') + [sedge(MENU_SEL, PEDGE)])           # 0 title
    s.frame([bg, dot(-40, -110, 80, 0xF6C34C), sbox((0, 300, 60, 60), 0x304060),
             sbox((580, 300, 60, 60), 0x304060)])                                                 # 1 music
    help_r = {0: (60, 50, 480, 250), 1: (550, 60, 20, 230), 2: (560, 310, 70, 40), 3: (10, 310, 70, 40),
              4: (580, 60, 50, 40), 5: (580, 250, 50, 40)}
    s.frame([bg, sbox(help_r[0], DARK), sedge(help_r[1], PEDGE)] + button(help_r[2], '返回')
            + button(help_r[3], '返回') + button(help_r[4], '上') + button(help_r[5], '下'))         # 2 help
    slots = [(220, 80 + 70 * i, 200, 56) for i in range(3)]
    s.frame([bg] + [sbox(r, 0xB8BCC8) for r in slots] + button((560, 310, 70, 40), '返回'))         # 3 load
    s.frame([], [rect((600 + 8 * i, 0, 6, 6)) for i in range(5)], at=20)
    words = {26: '开始游戏', 27: '继续游戏', 28: '联网', 29: '声音', 30: '帮助', 31: '关于', 32: '退出'}
    for f, t in words.items():
        s.frame(button(MENU_SEL, t, 0x6070B0, 0xFFFFFF), at=f)
    s.frames[27] = (s.frames[27][0], [rect(MENU_UP), rect(MENU_DOWN), rect(MENU_SEL)])
    s.frame([], [rect(help_r[i]) for i in range(6)], at=33)
    lab = [(130, 90 + 70 * i, 60, 14) for i in range(3)]
    s.frame([], [rect(r) for r in lab + slots + [(300, 0, 0, 0), (560, 310, 70, 40)]], at=38)
    s.frame([edge(0, 0, 200, 56, 0xFFE040), edge(2, 2, 196, 52, 0xFFE040)], at=39)
    for a in range(14):
        s.anim(({11: 1, 10: 2, 12: 2, 13: 3}.get(a, 0), 200))
    return s


def menu_sprite():
    """U_01: the in-game menu pages, dialogs and markers, the cover dialog and the box reward panel."""
    s = Spr()
    P = [sbox((24, 16, 592, 328), PANEL), sedge((24, 16, 592, 328), PEDGE)]

    def tabs(cur):
        out = []
        for i, r in enumerate(TABS):
            out += button(r, TAB_WORDS[i], 0x6070B0 if i == cur else 0x304060)
        return out
    okback = button(B_OK) + button(B_BACK)

    def others(cur): return [TABS[i] for i in range(4) if i != cur]
    # 0: status page
    r0 = [(240, 104, 200, 20), (240, 148, 200, 8), (441, 308, 80, 14), (180, 270, 120, 13),
          (390, 222, 32, 32), (240, 222, 32, 32), (180, 176, 56, 18), (330, 176, 56, 18),
          (180, 146, 56, 14), (180, 102, 56, 20), (80, 80, 80, 100), (180, 80, 56, 14),
          (240, 80, 60, 13), (180, 230, 56, 14), (330, 230, 56, 14), (276, 230, 14, 14),
          (426, 230, 14, 14)] + others(0) + [NONE, NONE, NONE, B_BACK]
    s.frame(P + tabs(0) + [sedge((80, 80, 80, 100), PEDGE), sbox((240, 104, 200, 8), DARK),
                           sbox((240, 124, 200, 8), DARK), sbox((240, 148, 200, 8), DARK),
                           sedge((400, 232, 32, 32), PEDGE), sedge((250, 232, 32, 32), PEDGE)] + okback,
            [rect(r) for r in r0])
    # 1: items page
    kinds = [(60, 70 + 26 * k, 70, 24) for k in range(5)]
    cells = [(190 + (j % 4) * 48, 70 + (j // 4) * 44, 46, 42) for j in range(12)]
    r1 = [(190, 70, 48, 44), (136, 70, 32, 26), (60, 70, 70, 26), (400, 96, 190, 120), L_OK, L_BACK, NONE,
          (400, 230, 120, 13), (400, 72, 190, 20), (190, 100, 48, 44)] + others(1) + kinds + cells + [B_BACK, B_BACK]
    s.frame(P + tabs(1) + [sbox(r, 0x304060) for r in kinds] + [sedge(r, 0x8088A0) for r in cells]
            + [sbox((400, 96, 190, 120), DARK)] + okback, [rect(r) for r in r1])
    # 2: skills page
    ups = [(190, 80 + 48 * i, 70, 40) for i in range(4)]
    r2 = [(60, 76, 40, 48), (211, 93, 70, 48), (110, 96, 14, 48), (270, 76, 8, 192), (400, 96, 190, 120),
          L_OK, L_BACK, (400, 72, 120, 14), (400, 230, 120, 13)] + others(2) + ups + [NONE] * 3 + \
         [(290, 76, 40, 40), (290, 228, 40, 40)]
    s.frame(P + tabs(2) + [sedge((60, 76 + 48 * i, 40, 40), 0x8088A0) for i in range(4)]
            + sum([button(r) for r in ups], []) + [sedge((270, 76, 8, 192), PEDGE)]
            + button((290, 76, 40, 40), '上') + button((290, 228, 40, 40), '下')
            + [sbox((400, 96, 190, 120), DARK)] + okback, [rect(r) for r in r2])
    # 3: task page
    r3 = [(60, 80, 56, 14), (60, 196, 56, 14), L_OK, L_BACK, (60, 100, 520, 80), (60, 216, 520, 40)] \
        + others(3) + [B_BACK]
    s.frame(P + tabs(3) + [sbox((60, 100, 520, 80), DARK), sbox((60, 216, 520, 40), DARK)] + okback,
            [rect(r) for r in r3])
    # 4: shop (buy and sell)
    scells = [(60 + (j % 6) * 61, 70 + (j // 6) * 44, 59, 42) for j in range(18)]
    r4 = [(60, 70, 61, 44), (432, 70, 8, 132), (60, 236, 360, 56), L_OK, L_BACK, (440, 240, 140, 13),
          (60, 212, 300, 20), (70, 28, 28, 14), NONE, (60, 100, 61, 44), TABS[0], (170, 28, 70, 24)] \
        + scells + [NONE, (446, 70, 40, 40), (446, 162, 40, 40), NONE, B_BACK]
    s.frame(P + button(TABS[0]) + button(TABS[1]) + [sedge(r, 0x8088A0) for r in scells]
            + [sedge((432, 70, 8, 132), PEDGE)] + button((446, 70, 40, 40), '上') + button((446, 162, 40, 40), '下')
            + [sbox((60, 236, 360, 56), DARK)] + okback, [rect(r) for r in r4])
    s.frame([edge(0, 0, 32, 24, 0x40E0E0)])                                    # 5 equipped-slot frame
    s.frame([mark(-14, 1)])                                                    # 6 tab / row marker
    dlg = [sbox((180, 110, 280, 140), 0x303850), sedge((180, 110, 280, 140), PEDGE)]
    r7 = [(196, 116, 28, 14), (256, 161, 28, 14), (356, 161, 28, 14), (230, 150, 80, 36), (330, 150, 80, 36), YES, NO]
    s.frame(dlg + button(r7[3]) + button(r7[4]) + button(NO, '返回'), [rect(r) for r in r7])   # 7 potion dialog
    s.frame([edge(0, 0, 80, 36, 0xFFE040), edge(2, 2, 76, 32, 0xFFE040)])   # 8 action highlight
    s.frame(P)                                                                 # 9 open / close
    s.frame([edge(0, 0, 46, 42, 0xFFE040)])                                    # 10 item cursor
    s.frame([edge(-21, -13, 70, 40, 0xFFE040)])                                # 11 skill cursor
    s.frame([box(0, 0, 10, 10, 0xFFE040)])                                     # 12 skill level pip
    s.frame([mark(-14, 1)])                                                    # 13 settings marker
    side = [sbox((200, 40, 240, 290), PANEL), sedge((200, 40, 240, 290), PEDGE)]
    ent = [(230, 72 + 40 * k, 180, 32) for k in range(4)]
    r14 = [(292, 48, 56, 14)] + [(292, 81 + 40 * k, 56, 14) for k in range(4)] + [(262, 297, 28, 14),
           (360, 297, 28, 14)] + ent + [NONE, (334, 286, 80, 36)]
    s.frame(side + sum([button(r) for r in ent], []) + button((236, 286, 80, 36)) + button((334, 286, 80, 36)),
            [rect(r) for r in r14])                                            # 14 settings list
    s.frame()                                                                  # 15
    r16 = [(60, 50, 28, 14), (60, 70, 380, 230), (450, 70, 12, 230), (480, 70, 50, 40), (480, 250, 50, 40),
           (520, 296, 70, 36), (50, 296, 70, 36)]
    s.frame([sbox((30, 40, 580, 300), PANEL), sedge((30, 40, 580, 300), PEDGE), sbox(r16[1], DARK),
             sedge(r16[2], PEDGE)] + button(r16[3], '上') + button(r16[4], '下') + button(r16[5], '返回')
            + button(r16[6], '返回'), [rect(r) for r in r16])                  # 16 help
    r17 = [(196, 108, 28, 14), (240, 106, 200, 20), (260, 140, 80, 14), (260, 166, 80, 14), (196, 140, 28, 14),
           (196, 166, 28, 14), (350, 134, 40, 28), (400, 134, 40, 28), (210, 210, 90, 36), (340, 210, 90, 36)]
    s.frame([sbox((180, 100, 280, 160), 0x303850), sedge((180, 100, 280, 160), PEDGE)] + button(r17[6], '-')
            + button(r17[7], '+') + button(r17[8], '确定') + button(r17[9], '取消'), [rect(r) for r in r17])   # 17
    s.frame(), s.frame(), s.frame()                                            # 18-20
    s.frame([box(-2, 0, 12, 8, 0xFFFFFF)])                                     # 21 scroll marker
    r22 = [(196, 114, 28, 14), (196, 134, 248, 40), (196, 176, 120, 13), (210, 204, 90, 36), (340, 204, 90, 36)]
    s.frame([sbox((180, 106, 280, 144), 0x303850), sedge((180, 106, 280, 144), PEDGE), sbox(r22[1], MID)]
            + button(r22[3], '确定') + button(r22[4], '取消'), [rect(r) for r in r22])          # 22 skill confirm
    boxes = [(240, 66 + 70 * i, 220, 56) for i in range(3)]
    r23 = [(166, 86 + 70 * i, 42, 14) for i in range(3)] + boxes + [NONE, (400, 286, 80, 36)] + boxes[:2]
    s.frame([sbox((150, 40, 340, 290), PANEL), sedge((150, 40, 340, 290), PEDGE)]
            + [sbox(r, 0xB8BCC8) for r in boxes] + button(r23[7], '返回'), [rect(r) for r in r23])   # 23 saves
    s.frame([edge(0, 0, 220, 56, 0xFFE040), edge(2, 2, 216, 52, 0xFFE040)])  # 24 save-slot highlight
    s.frame(dlg + [sbox((196, 122, 248, 60), MID)] + button(YES, '确定') + button(NO, '取消'),
            [rect((196, 122, 248, 60)), rect(YES), rect(NO)])                 # 25 confirm
    for i in range(7):
        s.frame()                                                              # 26-32
    r33 = [(196, 114, 28, 14), (196, 136, 248, 20), (290, 164, 60, 32), (196, 212, 80, 36), (364, 212, 80, 36),
           (280, 262, 80, 36)]
    s.frame([sbox((180, 106, 280, 200), 0x303850), sedge((180, 106, 280, 200), PEDGE), sedge(r33[2], PEDGE)]
            + button(r33[3], '开启') + button(r33[4], '关闭') + button(r33[5], '确定'), [rect(r) for r in r33])  # 33
    for i in range(4):
        s.frame()                                                              # 34-37
    rows = [(230, 62 + 34 * i, 180, 32) for i in range(6)]
    r38 = [NONE, (262, 297, 28, 14), (360, 297, 28, 14), NONE, (236, 286, 80, 36), (334, 286, 80, 36)] + rows \
        + [(240, 60, 160, 200), (240, 60, 160, 20)]
    s.frame(side + [sbox((240, 60, 160, 200), DARK)] + button(r38[4]) + button(r38[5]), [rect(r) for r in r38])  # 38
    s.frame(side + sum([button(r) for r in rows], []) + button(r38[4]) + button(r38[5]),
            [rect(r) for r in [(292, 80, 56, 34), (262, 297, 28, 14), (360, 297, 28, 14)]])   # 39 tianshu
    for i in range(5):
        s.frame()                                                              # 40-44
    s.frame([mark(-16, 1)])                                                    # 45 tianshu marker
    s.frame([sedge((200, 40, 240, 290), PEDGE)])                              # 46 tianshu opening
    r47 = [(200, 232, 240, 20), (216, 146, 110, 20), (216, 176, 60, 20), (336, 146, 60, 20), (336, 176, 60, 20)]
    s.frame([sbox((200, 130, 240, 124), 0x303850), sedge((200, 130, 240, 124), PEDGE), sbox(r47[0], LIGHT)],
            [rect(r) for r in r47])                                            # 47 box reward panel
    for a in range(28):
        f = {2: 0, 3: 1, 4: 2, 5: 3, 6: 4, 14: 12, 20: 25, 21: 10, 22: 11, 27: 39}.get(a, 9)
        s.anim(*(((46, 200), (39, 200)) if a == 26 else ((f, 200),)))
    return s


# Actors: anchored at the foot point; body 16x20 above it. Facing 0 down, 1 up, 2 left, 3 right.
FRONT = {0: (-14, 0, 28, 26), 1: (-14, -46, 28, 26), 2: (-36, -20, 28, 20), 3: (8, -20, 28, 20)}
EYE = {0: (-2, -6), 1: (-2, -20), 2: (-8, -14), 3: (4, -14)}
BUBBLE = (3, -120, -100, 240, 72)   # where an NPC's dialog bubble (H_00 frame 1) is drawn


def body(c, d, w=16, h=20, dy=0):
    ex, ey = EYE[d]
    return [box(-w // 2, -h + dy, w, h, c), box(ex, ey + dy, 4, 4, 0xFFFFFF)]


def actor_rects(w=16, h=20):
    return [(0, -w // 2, -h, w, h), (2, -w // 2, -h, w, h), BUBBLE]


WEAPON = ('I', 0, 0, 4, 12, 0)


def hero_sprite():
    s = Spr(116, {i: WEAPON for i in (66, 67, 68, 107, 115)}, ['j_0'])
    C = 0x3070E0
    wpn = {0: (6, -16), 1: (6, -18), 2: (-10, -16), 3: (6, -16)}

    def f(c, d, extra=(), rects=None, dy=0):
        return s.frame(body(c, d, dy=dy) + [(WEAPON,) + wpn[d]] + list(extra), rects or actor_rects())
    idle = [f(C, d) for d in range(4)]
    walk = [f(C, d, dy=-2) for d in range(4)]
    wind = [f(0x5090FF, d) for d in range(4)]
    strike = [f(0x5090FF, d, [edge(*FRONT[d], 0xFFFFFF)], actor_rects() + [(1,) + FRONT[d]]) for d in range(4)]
    hurt = [f(0xE04040, d) for d in range(4)]
    dark, dying = f(0x203060, 0), f(0x802020, 0)
    dead = s.frame([box(-12, -6, 24, 6, 0x707070)], [(2, -12, -6, 24, 6)])
    aura = s.frame([ring(-18, -30, 36, 0xFFE040)])
    arrow = s.frame([mark(-16, 4, 0xFF2020)])
    for a in range(106):
        d = a % 4
        if a < 4 or 32 <= a < 48 or 56 <= a < 60 or 62 <= a < 67 or 68 <= a < 103:
            s.anim((idle[d], 400))
        elif a < 8:
            s.anim((idle[d], 200), (walk[d], 200))
        elif a < 32:
            s.anim((wind[d], 100), (strike[d], 100), (idle[d], -2 if 24 <= a < 28 else -1))
        elif a < 56:
            s.anim((hurt[d], 300))
        else:
            s.anim({60: (dark, 200), 61: (dying, 600), 67: (idle[0], 400), 103: (aura, 200),
                    104: (arrow, 200), 105: (dead, 800)}[a])
    return s


def npc_sprite(c):
    s = Spr()
    for d in range(4):
        s.frame(body(c, d), actor_rects())
    for d in range(4):
        s.frame(body(c, d, dy=-2), actor_rects())
    s.frame([box(-150, -44, 300, 88, 0xE8E0C8), edge(-150, -44, 300, 88, 0x604020)], [(4, -130, -34, 260, 60)])  # 8 choice
    s.frame([mark(-16, 4, 0xFF2020)])                                                                            # 9 arrow
    for a in range(105):
        s.anim(*((a, 400),) if a < 4 else ((a - 4, 200), (a, 200)) if a < 8 else ((8, 400),) if a == 8
               else ((9, 300),) if a == 104 else ((a % 4, 400),))
    return s


def enemy_sprite():
    s = Spr()
    C, R = 0x902020, [(0, -9, -18, 18, 18), (2, -9, -18, 18, 18)]
    front = {0: (-14, 0, 28, 28), 1: (-14, -46, 28, 28), 2: (-38, -18, 30, 18), 3: (8, -18, 30, 18)}

    def f(c, d, extra=(), rects=R, dy=0): return s.frame(body(c, d, 18, 18, dy) + list(extra), rects)
    idle = [f(C, d) for d in range(4)]
    walk = [f(C, d, dy=-2) for d in range(4)]
    wind = [f(0xC04040, d) for d in range(4)]
    strike = [f(0xFF5050, d, [edge(*front[d], 0xFFA0A0)], R + [(1,) + front[d]]) for d in range(4)]
    hurt = f(0xF0F0F0, 0)
    dying = s.frame([box(-7, -12, 14, 12, 0x501010)], [(2, -7, -12, 14, 12)])
    corpse = s.frame([box(-10, -5, 20, 5, 0x606060)], [(2, -10, -5, 20, 5)])
    proj = s.frame([dot(-4, -4, 8, 0xFF9030)], [(1, -4, -4, 8, 8)])
    for a in range(38):
        d = a % 4
        s.anim(*(((idle[d], 400),) if a < 4 or 8 <= a < 12 or a == 37 else ((walk[d], 200), (idle[d], 200))
               if a < 8 else ((wind[d], 300), (strike[d], 100)) if a < 16 else ((hurt, 200),) if a < 28
               else ((dying, 400),) if a < 32 else ((corpse, 1000),) if a < 36 else ((proj, 100),)))
    return s


def skill_sprite(k, v):
    s = Spr(58, {i: WEAPON for i in range(53, 58)}, ['j_0'])
    c = [0xE04040, 0x4080FF, 0x40C060, 0xB050E0][k]
    for d in range(4):
        x, y, w, h = FRONT[d]
        area = (-60 - 8 * v, -70 - 8 * v, 120 + 16 * v, 90 + 16 * v) if k == 3 else \
            (x - 22 - 4 * v, y - 14 - 4 * v, w + 44 + 8 * v, h + 28 + 8 * v)
        s.frame(body(0x5090FF, d) + [(WEAPON, 6, -16), edge(*area, c), edge(area[0] + 3, area[1] + 3, area[2] - 6, area[3] - 6, c)],
                [(1,) + area])
        s.anim((d, 400))
    return s


def effects_sprite():
    """A_00: screen and hit effects, combo digits and label, level-up; frame 134 holds the combo box."""
    s = Spr()
    for i in range(59):
        s.frame()
    big = {5: (40, 0x40E0E0), 6: (140, 0x40E0E0), 8: (100, 0xFFFFFF), 9: (140, 0xB050E0)}
    for i, (d, c) in big.items():
        s.frame([ring(-d // 2, -d // 2, d, c)], at=i)
    s.frame([edge(-318, -178, 636, 356, 0xFF2020), edge(-314, -174, 628, 348, 0xFF2020)], at=4)
    s.frame([box(-320, -180, 640, 360, 0x400808)], at=14)
    for dgt in range(10):
        for i in (15 + dgt, 47 + dgt):
            s.frame([(('T', 0xFFE040, str(dgt), 20), 0, -9)], at=i)
    for i in (25, 57):
        s.frame([edge(126, -114, 128, 38, 0xFF9030)], at=i)
    s.frame([box(-6, -1, 12, 2, 0xFFFFFF), box(-1, -6, 2, 12, 0xFFFFFF)], at=26)
    for i in range(31, 47):
        s.frame([box(-8, -2, 16, 4, 0xFFB040), box(-2, -8, 4, 16, 0xFFB040)], at=i)
    s.frame([(('V', 0xFFE040, 12, 0, 6, -12), -6, -20), ring(-14, -34, 28, 0xFFE040)], at=58)
    grow = {5: s.frame([ring(-30, -30, 60, 0x40E0E0)]), 6: s.frame([ring(-100, -100, 200, 0x40E0E0)]),
            58: s.frame([(('V', 0xFFE040, 12, 0, 6, -12), -6, -32), ring(-20, -46, 40, 0xFFE040)])}
    while len(s.frames) < 134:
        s.frame()
    s.frame([], [(4, 130, -110, 120, 30)], at=134)
    for a in range(59):
        loop = 47 <= a <= 57 or a == 14
        s.anim(*(((a, 150), (grow[a], 150)) if a in grow else ((a, 500 if loop else 300 if a >= 15 else 150),)))
    return s


def drops_sprite():
    s = Spr()
    colours = {0: 0xE03030, 5: 0x3060E0, 10: 0xF0D020, 15: 0x30C050}
    for i in range(24):
        c = colours.get(i) or colours.get((i - 20) * 5)
        if i in colours:
            s.frame([box(-4, -8, 8, 8, c), edge(-5, -9, 10, 10, 0xFFFFFF)], [(0, -6, -10, 12, 12)])
        elif i >= 20:
            s.frame([box(-3, -16, 6, 6, c), box(-1, -22, 2, 4, c)])
        else:
            s.frame()
        s.anim((i, 300 if i >= 20 else 400))
    return s


def small_sprites():
    box_s = Spr()
    box_s.frame([box(-8, -8, 16, 12, 0x8A5A2A), edge(-8, -8, 16, 12, 0x402010)])
    box_s.frame([box(-8, -8, 16, 12, 0x8A5A2A), box(-6, -10, 12, 3, 0xFFE040), edge(-8, -8, 16, 12, 0x402010)])
    box_s.anim((0, 400))
    box_s.anim((1, 400))
    fire = Spr()
    for d, c in ((10, 0xFF8020), (14, 0xFFD040)):
        fire.frame([dot(-d // 2, -d // 2, d, c)])
    for d in (16, 28, 40):
        fire.frame([ring(-d // 2, -d // 2, d, 0xFFD040)])
    fire.anim((0, 200), (1, 200))
    fire.anim((2, 100), (3, 100), (4, 100))
    emo = Spr()
    for i, c in enumerate((0xFF2020, 0x2060FF, 0x20C040, 0xFFC020)):
        emo.frame([dot(-9, -26, 18, 0xFFFFFF), dot(-4, -21, 8, c)])
        emo.anim((i, 600))
    snow = Spr()
    snow.frame([box(-1, -1, 3, 3, 0xFFFFFF)])
    snow.anim((0, 100))
    dialog = Spr()   # H_00: action 0 opens the bubble, action 1 holds it; the colour-4 rect is the text area
    for w in (200, 240):
        dialog.frame([box(0, 0, w, 72, 0xF4ECD4), edge(0, 0, w, 72, 0x604020)], [(4, 8, 6, 224, 60)])
    dialog.anim((0, 200))
    dialog.anim((1, 1000))
    load = Spr()
    load.frame([sbox((200, 140, 240, 40), 0x34466E), sedge((200, 140, 240, 40), PEDGE)])
    for i in range(30):
        load.frame()
    load.frame([edge(-110, 125, 222, 20, 0xFFFFFF)])
    load.frame([box(-109, 126, 220, 18, 0x40C060)])
    load.anim((0, 200))
    return box_s, fire, emo, snow, dialog, load


def icons(n, colour):
    s = Spr()
    for i in range(n):
        if i == 22 and n == 23:
            s.frame([box(0, 0, 52, 52, 0x202020)])
        else:
            s.frame([box(14, 14, 24, 24, colour(i)), edge(14, 14, 24, 24, 0x101010)])
        s.anim((i, 400))
    return s


def pay_sprite():
    s = Spr()
    panel, text, cancel, buy = (140, 90, 360, 190), (160, 106, 320, 100), (180, 226, 100, 40), (360, 226, 100, 40)
    s.frame([], [rect(NONE), rect(cancel), rect(buy), rect(text)])
    for i in range(1, 7):
        s.frame([sbox(panel, 0x201810), sedge(panel, 0xE0C080), sbox(text, 0x100C08)]
                + button(cancel, '取消', 0x803030) + button(buy, '确定', 0x308030),
                [rect(text), rect(NONE), rect(cancel), rect(buy)] if i == 2 else [])
    s.anim((1, 100))
    return s


SPOTS = [(50 + 112 * (i % 5), 50 + 88 * (i // 5), 84, 60) for i in range(13)]


def world_sprite():
    s = Spr()
    for i in range(4):
        s.frame()
    s.frame([ring(-18, -18, 36, 0xFFE040)])                      # 4 current-map marker (action 1)
    s.frame([dot(-8, -8, 16, 0x40C060)])                         # 5 open spot, colour 3
    s.frame([dot(-8, -8, 16, 0x40C060)])                         # 6 open spot, colour 1
    s.frame([edge(-22, -22, 44, 44, 0xFFFFFF)])                  # 7 cursor
    s.frame([sbox((220, 316, 200, 24), DARK)], [rect((220, 320, 200, 20))])   # 8 name label
    s.frame([box(0, 0, 640, 360, 0x203040)] + [box(x, y, w, h, 0x606878) for x, y, w, h in SPOTS],
            [(1, x, y, w, h) for x, y, w, h in SPOTS])           # 9 background, spots in screen coordinates
    s.anim((9, 100))
    s.anim((4, 300))
    return s


def make_sprites():
    save_sprite('JoyStick', pad_sprite())
    save_sprite('U_00', hud_sprite())
    save_sprite('Cover', cover_sprite())
    save_sprite('U_01', menu_sprite())
    save_sprite('N_00', hero_sprite())
    for name, c in (('N_01', 0x30A040), ('N_02', 0xD0A020), ('N_03', 0x40C0C0), ('N_04', 0x9050C0), ('N_19', 0xE07020)):
        save_sprite(name, npc_sprite(c))
    save_sprite('E_01', enemy_sprite())
    for k, names in enumerate((('01', '02', '03'), ('07', '08', '09'), ('04', '05', '06'), ('10', '11'))):
        for v, n in enumerate(names):
            save_sprite('A_00_' + n, skill_sprite(k, v))
    save_sprite('A_00', effects_sprite())
    save_sprite('A_19', drops_sprite())
    for name, s in zip(('A_14', 'fire', 'Emo00', 'U_ion', 'H_00', 'U_Loading'), small_sprites()):
        save_sprite(name, s)
    # equipment ids 14-20 clothes, 21-28 ornaments, 29-35 shoes, 36-43 weapons (icon = id - 14); id 35 needs level 10
    save_sprite('icon_0', icons(30, lambda i: 0x8A5A2A if i < 7 else 0xE0B020 if i < 15 else 0x30A050 if i < 22 else 0xA0A0B0))
    save_sprite('icon_1', icons(23, lambda i: 0xE04040 if i < 4 else 0x4060E0 if i < 8 else 0xA050D0 if i < 14 else 0xF08030))
    save_sprite('jifei', pay_sprite())
    save_sprite('Bmap', world_sprite())


# --------------------------------------------------------------------------------------------- maps
def tile(tx, ty): return tx * 16 + 8, ty * 16 + 8


def make_map(name, cols, rows, bg, spawns=(), people=(), links=(), blocked=()):
    """people: (key, tile x, tile y, facing, event script or None); links: (target, x, y, w, h, tx, ty)."""
    out = i8(0) + utf('') + i32(16) + i32(16) + i32(cols) + i32(rows) + i8(1)
    out += i32(-1) * (cols * rows) + b'\0' * (cols * rows)
    blocked = set(blocked) | {(x, y) for k, x, y, f, e in people if k != 0}
    out += bytes(1 if (x, y) in blocked else 0 for x in range(cols) for y in range(rows))
    out += flag(spawns) + ((i32(len(spawns)) + b''.join(i32(a) + i32(b) + i32(c) for a, b, c in spawns)) if spawns else b'')
    out += i32(0) * 3
    out += i32(len(people)) + b''.join(i32(tile(x, y)[0]) + i32(tile(x, y)[1]) + i32(k) + i8(0) + i8(f)
                                       for k, x, y, f, e in people)
    ev = [(k, x, y, e) for k, x, y, f, e in people if e]
    out += i32(len(ev)) + b''.join(i16(x * 16) + i16(y * 16) + i16(16) + i16(16) + i8(2) + flag(1) + utf(e) + i16(k)
                                   + flag(1) for k, x, y, e in ev)
    out += i8(len(links)) + b''.join(utf(t) + i16(w) + i16(x) + i16(h) + i16(y) + i32(tx) + i32(ty)
                                     for t, x, y, w, h, tx, ty in links)
    out += i8(0) + i32(bg)
    put('rpg/map/%s.map' % name, out)


# map01, 60x23 tiles of 16 px: the hero starts on tile (20,11) facing down. NPCs stand on blocked tiles,
# so walking at one stops next to it, facing it: guide (20,12) just below the start, merchant (20,7) up,
# scribe (16,8) and smith (24,8) left and right of (20,8), the box (16,11) to the left; the zone to
# Map_01 is (17,14)-(17,15) below the box; two enemies at (42,9), (43,13), just off the first screen.
# Map_01 and Map_12 are the world map's open spots 0 and 1: an NPC above the arrival and a zone back;
# on Map_01 also the traveller (18,47) below the arrival, walled in left and right, so walking down from
# the arrival stops facing it.
START = tile(20, 11)


def make_maps():
    make_map('map01', 60, 23, 0x2E5A2E, spawns=[(1, 42, 9), (1, 43, 13)],
             people=[(0, 20, 11, 0, None), (1, 20, 12, 1, 'guide'), (2, 20, 7, 0, 'merchant'),
                     (3, 16, 8, 3, 'scribe'), (19, 24, 8, 2, 'smith')],
             links=[('Map_01', 272, 224, 16, 32, 288, 736)], blocked=[(16, 11)])
    make_map('Map_01', 40, 48, 0x5A4A2E, people=[(4, 18, 45, 0, 'elder'), (6, 18, 47, 1, 'traveller')],
             links=[('map01', 224, 736, 32, 16) + START], blocked=[(17, 47), (19, 47)])
    make_map('Map_12', 40, 35, 0x2E3E5A, people=[(5, 11, 33, 0, 'hermit')],
             links=[('map01', 112, 544, 32, 16) + START])


# ------------------------------------------------------------------------------------------ scripts
def command_table():
    src = open(os.path.join(JAVA, 'framework/script/CommandTables.java'), encoding='utf-8').read()
    counts, kinds = src.split('initStringArgCounts')[0], src.split('initStringArgCounts')[1].split('initKeys')[0]
    get = lambda text: {int(a): int(b) for a, b in re.findall(r'arr\[(\d+)\] = (-?\d+);', text)}
    c, k = get(counts), get(kinds)
    return {name: (int(n), k.get(int(n), 0), c.get(int(n), 0)) for n, name in re.findall(r'keys\[(\d+)\] = "(\w+)"', src)}


def compile_script(lines, table):
    """Lines: [label:] Command args; "text" is a string argument, @label a line number, else an int."""
    code, labels = [], {}
    for line in lines:
        line = line.split('#')[0].strip()
        m = re.match(r'(\w+):$', line)
        if m:
            labels[m.group(1)] = len(code)
        elif line:
            code.append(re.findall(r'"([^"]*)"|(\S+)', line))
    out = i16(len(code))
    for toks in code:
        num, ns, ni = table[toks[0][1]]
        strs = [s for s, w in toks[1:] if not w]
        ints = [labels[w[1:]] if w.startswith('@') else int(w) for s, w in toks[1:] if w]
        assert ns in (-1, len(strs)) and ni in (-1, len(ints)), toks
        out += i16(num) + (i32(len(strs)) if ns == -1 else b'') + (i32(len(ints)) if ni == -1 else b'')
        out += b''.join(utf(s) for s in strs) + b''.join(i32(v) for v in ints)
    return out + i16(0) * 3   # no label, constant or variable tables: globals are made by DefConst


def make_scripts():
    table, name, body = command_table(), None, []
    for line in open(os.path.join(os.path.dirname(__file__), 'scripts.txt'), encoding='utf-8').read().splitlines() + ['==']:
        if line.startswith('=='):
            if name:
                put('rpg/script/%s.sc' % name, compile_script(body, table))
            name, body = line[2:].strip(), []
        else:
            body.append(line)


def make_scene():
    x, y = START
    out = i16(40) + utf('map01') + i8(1)
    out += i8(1) + i16(0) + i16(40) + i16(3) + i16(x - 80) + i16(y - 40) + i16(0) + i16(0) \
        + i16(x + 80) + i16(y - 40) + i16(0) + i16(20) + i16(x) + i16(y - 80) + i16(0) + i16(40) + utf('fire')
    out += i8(2) + i8(0) + i16(10) + i8(1) + i8(0) + utf('那团火光就是妖气。')
    out += i8(1) + i16(25) + col(0xFFFFFF) + col(0xFFE080) + i32(6) + flag(1) + flag(1) + i32(10)
    out += i8(1) + i8(1) + i8(12) + i8(12) + i16(0) + i16(40) + i16(100) + i16(100) + i16(x) + i16(y) + i16(x + 80) + i16(y)
    put('rpg/scene/s1.scene', out)


# --------------------------------------------------------------------------------------------- tables
SKILLS = ['百裂', '灭地', '善念', '诛仙', '静气', '凝神', '蓄力', '入微']


def make_tables():
    put('rpg/setting.ini', ('map map01\r\ninitScript init\r\ninitX %d\r\ninitY %d\r\n' % START).encode())
    put('rpg/def/Item.bin', utf('') + i32(0))
    put('rpg/def/Mission.bin', utf('') + i32(1) + i32(0) + i32(0) + utf('除妖') + utf(''))
    npcs = [('主角', 'N_00'), ('向导', 'N_01'), ('商人', 'N_02'), ('书生', 'N_03'), ('长老', 'N_04'), ('隐士', 'N_04'), ('旅人', 'N_01')]
    npcs += [('', 'N_01')] * 12 + [('铁匠', 'N_19')]
    put('rpg/def/Npc.bin', utf('') + i32(len(npcs)) + b''.join(utf(n) + utf(s) + utf(s) for n, s in npcs))
    put('rpg/def/Enemy.bin', utf('') + i32(2) + b''.join(utf('妖物') + utf('E_01') + i32(0) * 3 + utf(e) + utf(e)
                                                         for e in ('0', 'win')))
    put('rpg/def/Treasure.bin', i32(0) + i32(1) + i32(0) + utf('map01') + i32(16) + i32(11)
        + i32(99) + i32(1) + i32(3) + i32(200))
    put('rpg/def/MapLv.bin', i32(0) + i32(1) + i32(10) + utf('map01') + i32(10))
    put('rpg/def/Magic.bin', i32(0) + i32(8) + b''.join(i32(i) + utf(n) + i32(50) + i32(100) + i32(100) + i32(200)
                                                        + i32(25) + utf('') for i, n in enumerate(SKILLS)))
    put('rpg/def/EnemyPrate.bin', i32(0) + i32(2) + b''.join(i32(i) + utf('妖物') + b''.join(
        i32(v) for v in (15, 200, 21, 40, 4, 1, 1, 1, 2)) for i in range(2)))
    sup = []
    for i in range(14):
        gains = [0] * 7   # attack, hp, defense, mp, level gains follow hp/mp restore
        if i >= 8:
            gains[[2, 3, 4, 5, 2, 6][i - 8]] = [5, 50, 5, 20, 5, 1][i - 8]
        name = ('血药%d' % (i + 1)) if i < 4 else ('蓝药%d' % (i - 3)) if i < 8 else ('丹药%d' % (i - 7))
        vals = [i, 100 * (i + 1) if i < 4 else 0, 50 * (i - 3) if 4 <= i < 8 else 0] + gains[2:] + [20 + 10 * i, 0]
        desc = ['攻击+5', '生命+50', '防御+5', '法力+20', '攻击+5', '等级+1'][i - 8] if i >= 8 else ''   # shown when used
        sup.append(i32(i) + utf(name) + utf(desc) + b''.join(i32(v) for v in vals))
    put('rpg/def/Supply.bin', i32(0) + i32(14) + b''.join(sup))
    kinds = ['衣', '衣', '衣', '衣', '衣', '衣', '衣', '饰', '饰', '饰', '饰', '饰', '饰', '饰', '饰', '鞋', '鞋', '鞋',
             '鞋', '鞋', '鞋', '鞋'] + ['剑'] * 8
    eq = [i32(i + 14) + utf('%s%d' % (k, i + 1)) + utf('') + b''.join(i32(v) for v in (
        i, i % 8 + 1, 50 + 10 * i, 0, 10 if i == 21 else 1, 5 if k == '剑' else 0, 3 if k == '衣' else 0, 10 if k == '饰' else 0,
        1, 1 if k == '鞋' else 0)) for i, k in enumerate(kinds)]
    put('rpg/def/Equipment.bin', i32(0) + i32(30) + b''.join(eq))
    put('rpg/def/MissionGuild.bin', i32(0) + i32(1) + i32(0) + utf('山下有妖物作乱，向导请你出手。') + utf('击败山下的妖物'))


def cube(rows):   # readIntCube: rows of (sub-rows of ints)
    return i16(len(rows)) + b''.join(i16(len(r)) + b''.join(i16(len(c)) + b''.join(i32(v) for v in c) for c in r) for r in rows)


def make_mids():
    put('rpg/mid/N_00.mid', cube([[[0, 0, 0]] * 2] * 106))
    put('rpg/mid/E_01.mid', cube([[[0, 0]] * 2] * 38))
    put('rpg/mid/e_num.mid', i16(2) + i16(38) * 2)
    put('rpg/mid/N_jnzp.mid', i16(11) + (i16(4) + i32(2) + i32(0) + i32(-2) + i32(0)) * 11)
    put('rpg/mid/skill_m.mid', i16(4) + (i16(12) + (i16(2) + (i16(1) + i16(0)) * 2) * 12) * 4)


# ----------------------------------------------------------------------------------- images, music
FONT = '/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc'   # Debian's fonts-wqy-zenhei, read with python3-pil


def glyphs(w, h, shapes):
    """The white words of boxes (x, y, w, h, rgb, word), centred in them: a set of pixels."""
    mask = Image.new('L', (w, h))
    for sh in shapes:
        if len(sh) == 6:
            ImageDraw.Draw(mask).text((sh[0] + sh[2] // 2, sh[1] + sh[3] // 2), sh[5], 255, ImageFont.truetype(FONT, 18), 'mm')
    return {(x, y) for y in range(h) for x in range(w) if mask.getpixel((x, y)) >= 128}


def png(w, h, shapes, bg=(0, 0, 0, 0)):
    """shapes: (x, y, w, h, rgb) boxes, with a word as a sixth item, or (cx, cy, r, 'o', rgb) discs; later
    shapes paint over earlier ones."""
    text = glyphs(w, h, shapes)

    def px(x, y):
        c = bg
        for sh in shapes:
            if sh[3] == 'o':
                if (x + .5 - sh[0]) ** 2 + (y + .5 - sh[1]) ** 2 <= sh[2] ** 2:
                    c = sh[4]
            elif sh[0] <= x < sh[0] + sh[2] and sh[1] <= y < sh[1] + sh[3]:
                c = sh[4]
        c = (255, 255, 255) if (x, y) in text else c
        return c if len(c) == 4 else tuple(c) + (255,)
    rgb = lambda c: ((c >> 16) & 255, (c >> 8) & 255, c & 255) if isinstance(c, int) else c
    shapes = [s[:4] + (rgb(s[4]),) + s[5:] for s in shapes]
    raw = b''.join(b'\0' + bytes(v for x in range(w) for v in px(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def midi(notes):
    ev = b'\0\xff\x51\x03\x07\xa1\x20' + b''.join(b'\0\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 64]) for n in notes)
    ev += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def make_media():
    put('logo_0.png', png(240, 120, [(20, 20, 200, 80, 0x203A80)]))
    put('logo_1.png', png(240, 120, [(120, 60, 50, 'o', 0x207040)]))
    put('rpg/add/moregame.png', png(48, 48, [(4, 4, 40, 40, 0x8040A0, '更多')]))
    # list box frame (SimpleGame.drawList): a corner and an edge piece, turned for each side
    put('rpg/add/border0.png', png(8, 8, [(1, 1, 7, 2, 0xC8A050), (1, 1, 2, 7, 0xC8A050)]))
    put('rpg/add/border1.png', png(8, 8, [(0, 1, 8, 2, 0xC8A050)]))
    for n in ('rpg/add/imgRec.png', 'rpg/sprite/moreGame1.png', 'rpg/sprite/moreGame2.png'):
        put(n, png(4, 4, [(0, 0, 4, 4, 0x808080)]))
    put('rpg/sprite/UI_xunijianpan3.png', png(120, 120, [(60, 60, 59, 'o', (200, 200, 220, 120)), (60, 60, 52, 'o', (0, 0, 0, 0))]))
    put('rpg/sprite/UI_xunijianpan5.png', png(48, 48, [(24, 24, 23, 'o', (230, 230, 240, 200))]))
    put('rpg/sprite/u_muic.png', png(120, 32, [(0, 0, 60, 32, 0x30B050), (60, 0, 60, 32, 0x505050)]))
    put('rpg/sprite/u_04.png', png(200, 16, [(0, 0, 200, 8, 0xE03030), (0, 8, 200, 8, 0x3060E0)]))
    put('rpg/sprite/ui_18.png', png(200, 4, [(0, 0, 200, 4, 0xF0D020)]))
    put('rpg/sprite/ui_23.png', png(200, 8, [(0, 0, 200, 8, 0xA0E040)]))
    # The licence overlay is drawn as an image (PNG data: the decoder reads the content, not the name).
    put('rpg/sprite/zhengban.jpg', png(640, 360, [(140, 90, 360, 190, 0x201810), (160, 106, 320, 100, 0x100C08),
                                                  (180, 226, 100, 40, 0x803030, '取消'), (360, 226, 100, 40, 0x308030, '确定')],
                                       (16, 20, 24, 255)))
    for i, c in enumerate((0xA0A0A0, 0xE0C040, 0xE04040, 0x40E0E0, 0xB050E0, 0x40C060, 0xF08030, 0xFFFFFF)):
        put('rpg/sprite/j_%d.png' % i, png(4, 12, [(0, 0, 4, 12, c)]))
    put('rpg/sound/0.mid', midi([60, 64, 67, 72, 67, 64]))
    put('rpg/sound/1.mid', midi([57, 60, 64, 62, 60, 57]))


def main():
    make_sprites()
    make_maps()
    make_scripts()
    make_scene()
    make_tables()
    make_mids()
    make_media()
    for root, dirs, files in os.walk(os.path.join(OUT, 'rpg'), topdown=False):   # drop stale output
        for f in files:
            os.remove(os.path.join(root, f))
    for path, data in sorted(FILES.items()):
        full = os.path.join(OUT, path)
        os.makedirs(os.path.dirname(full), exist_ok=True)
        with open(full, 'wb') as f:
            f.write(data)
    print('%d files, %d bytes' % (len(FILES), sum(len(d) for d in FILES.values())))


if __name__ == '__main__':
    main()
