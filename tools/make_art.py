#!/usr/bin/env python3
"""Writes flat-colour placeholder PNGs and the .plt palette files into src/main/resources.

Every PNG is one solid rectangle, colour type 3 (a one-entry PLTE), so the palette-swapped ones
(arthur.png, silver_shards.png, 300-303.png) work with GameState. A .plt file is a list of
R,G,B entries; entry i replaces PLTE entry i of the base PNG.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")
PLAYER, BARE, SHOT, ITEM, FX, HUD = 0xB8B8C8, 0xF0A0A0, 0xFFFF40, 0xFFC040, 0xFF8000, 0x303050

IMAGES = {  # name: (width, height, colour); where the image is drawn
    "capcom_logo": (120, 48, 0xC02020),   # logo, screen 0
    "0": (240, 190, 0x402018),            # title picture, main menu (list is drawn below it)
    "1": (336, 116, 0x204020),            # map picture, screen 9 (scrolls left by up to 90 px)
    "2": (12, 12, BARE),                  # map marker; lives icon in the HUD
    "medal": (32, 32, 0xE0C040),          # main menu badge at (32, 72)
    "999": (16, 16, ITEM),                # sprite type 127
    "arthur": (152, 105, PLAYER),         # armoured player sheet, bigSpriteFrames/arthurFrames
    "silver_shards": (25, 29, 0xE0E0F0),  # armour shards, shardFrames
    "300": (11, 7, 0xFFFFFF), "301": (11, 7, 0xFFFFFF),  # list arrows up, down
    "302": (7, 11, 0xFFFFFF), "303": (7, 11, 0xFFFFFF),  # level select arrows left, right
    "304": (40, 16, 0xFF6000), "305": (40, 16, 0xFFA000),  # title overlay frames
    "306": (240, 22, HUD),                # top bar (title and score drawn over it)
    "307": (106, 45, HUD),                # bottom bar, drawn three times side by side
    "308": (20, 12, 0x80C0FF),            # HUD centre-bottom emblem
    "309": (16, 12, 0x00C000),            # left soft key: OK
    "310": (16, 9, 0xE0E000),             # right soft key: pause (drawn at y 311 in play)
    "311": (16, 12, 0xFF9900),            # right soft key: back
    "312": (16, 12, 0xE00000),            # right soft key: exit
    "313": (16, 12, 0x4080FF),            # left soft key: skip story
}
ICONS = [  # (first id, last id, w, h, colour) of /N.png sprite icons
    (3, 9, 16, 16, ITEM),     # items and objects
    (10, 40, 24, 32, BARE),   # player without armour (ids in ARMOURED are not loaded)
    (41, 52, 16, 8, SHOT),    # player shots (47 also on the ending page)
    (53, 57, 16, 16, FX),     # hit and burst effects
    (58, 62, 24, 14, 0x00C0C0),  # HUD weapon icons
]
ARMOURED = {12, 13, 16, 17, 20, 21, 24, 25, 28, 29, 32, 33, 38, 39, 40}  # toFrameIndex != -1
TILES = [  # (first id, last id, colour): 24x24 tiles, ids 63..254, grouped by levelImageIds use
    (63, 78, 0x208080),    # objects shared by all stages (gates, ladders, ...)
    (79, 112, 0x3C7828),   # stage 1 set
    (113, 147, 0x785028),  # stage 2 set
    (148, 162, 0x506478),  # stage 3 set
    (163, 176, 0x642828),  # stage 4 set
    (177, 254, 0x8040C0),  # enemies and sprites shared by several stages
]
BOSSES = {63, 107, 140, 202}  # levelTileImages[36] of each stage: the stage boss
PALETTES = {"gold_armour": 0xFFC000, "bronze_armour": 0xA05020, "gold_shards": 0xFFD000,
            "bronze_shards": 0xB06030, "arrow_highlight": 0xFF0000}


def rgb(c):
    return bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255))


def png(name, w, h, c):
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = zlib.compress(b"\0" * ((w + 1) * h), 9)
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", rgb(c)) + chunk(b"IDAT", raw) + chunk(b"IEND", b""))
    with open(os.path.join(OUT, name + ".png"), "wb") as f:
        f.write(data)


os.makedirs(OUT, exist_ok=True)
for n, (w, h, c) in IMAGES.items():
    png(n, w, h, c)
for a, b, w, h, c in ICONS:
    for i in set(range(a, b + 1)) - ARMOURED:
        png(str(i), w, h, c)
for a, b, c in TILES:
    for i in range(a, b + 1):  # alternate shades so neighbouring tiles stand apart
        png(str(i), 24, 24, 0xC00000 if i in BOSSES else c if i % 2 else (c >> 1) & 0x7F7F7F)
for n, c in PALETTES.items():
    with open(os.path.join(OUT, n + ".plt"), "wb") as f:
        f.write(rgb(c))
