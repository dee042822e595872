#!/usr/bin/env python3
"""Writes src/main/resources/data.dat, the level data archive GameCanvas loads (README.md describes it).

Archive: 36 index entries of 6 bytes (3-byte offset, 3-byte packed length; every entry here is
stored raw: length 0, and the data starts with its own 3-byte size). All numbers are big-endian.
Positions are in map units: 12 per 24-pixel tile; a player's or item's y is its feet (the last
pixel above the tile row it stands on), an enemy's x, y the top left of a 28x20 frame.
"""
import os

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "data.dat")
CODES = [92, 78, 66, 37]  # len(levelImageIds[L]) in GameCanvas: picture slots of level slot L


def b8(*v):  # signed or unsigned bytes
    return bytes(x & 255 for x in v)


def b16(*v):  # 16-bit words
    return b"".join((x & 0xFFFF).to_bytes(2, "big") for x in v)


# Entry 1 (drawOffsets): x, y offset added to a picture's position when drawSprite draws it.
# Indices 0..127 are icons (/N.png, 127 = /999.png); a level picture slot s draws with the
# offsets at index chunkOffsets[s] (entry 9+7L), which names one of the ROLE rows 128.. below.
OFFS = [(0, 0)] * 128
for i in range(10, 41):
    OFFS[i] = (4, -16)                  # player without armour, 24x32 px: feet at y
for i in (12, 13, 16, 17, 20, 21, 24, 25, 38, 39, 40):
    OFFS[i] = (4, -20)                  # armoured frames cut from arthur.png, 40 px high
for i in (28, 29, 32, 33):
    OFFS[i] = (4, -14)                  # armoured ducking frames, 28 px high
for i in range(41, 51):
    OFFS[i] = (0, -2)                   # shots of weapons 0-4 (16x8 px) on their box
OFFS[51] = OFFS[52] = (0, -4)           # weapon 4's flame, standing on the floor
OFFS[53] = OFFS[54] = (-4, -4)          # hit and deflect sparks, centred on the point
for i in (55, 56, 57):
    OFFS[i] = (10, 6)                   # kill bursts, on the enemy picture
for i in range(3, 10):
    OFFS[i] = (2, -7)                   # item icons, 16x16 px, resting on the floor
for i in range(58, 63):
    OFFS[i] = (0, -6)                   # weapon icons (also the HUD's), 24x14 px, as items
OFFS[127] = (2, 5)                      # /999.png: item kind 16, drawn 12 higher
ROLE = {"tile": 128, "enemy": 129, "shot": 130, "top": 131, "legs": 132}
OFFS += [(0, 0), (8, 4), (-2, -2), (8, -38), (8, -26)]  # level pictures are 24x24 px

# Entry 3 (shotData): per weapon stats[62] 0-4, then 5 and 6 (weapon 4's flame, two phases):
# max shots, box dx, dy, w, h, speed, timed, lifetime (ticks), arc, pierce, unused.
WEAPONS = [
    (2, 0, -2, 8, 4, 8, 0, 0, 0, 0, 0),   # 0 lance: the starting weapon
    (3, 0, -2, 8, 4, 10, 0, 0, 0, 0, 0),  # 1 dagger: fast, three at once
    (2, 0, -2, 8, 4, 6, 0, 0, 1, 0, 0),   # 2 torch: falls in an arc
    (2, 0, -2, 8, 4, 8, 1, 12, 0, 0, 0),  # 3 cross: short range, also breaks enemy shots
    (1, 0, -2, 8, 4, 5, 0, 0, 1, 0, 0),   # 4 axe: arcs, burns where it lands
    (0, 0, -4, 8, 4, 0, 1, 6, 0, 1, 0),   # 5 flame, then
    (0, 0, -4, 8, 4, 0, 1, 6, 0, 1, 0),   # 6 its second phase
]

# Entry 4 (spriteData): 20 bytes per enemy / projectile type 0..16: 0 first picture slot (set per
# level by entry 12+7L), 1 random placement mode, 2 hit points, 3-6 box dx, dy, w, h, 7-8 its
# shots' start (x + [7] facing left, x + 40 - [7] facing right; y + [8]), 9 carrier (every sixth
# spawn drops an item), 10-11 drop point, 12 score/100, 13 shot picture (+ first slot),
# 14-17 its shots' box, 18 aimed shot speed (type 2's is used for all), 19 unused.
def sprite(mode=4, hp=1, box=(8, 4, 12, 12), shot=(8, 6), carrier=0, score=1, pic=7,
           sbox=(0, 0, 8, 8)):
    return b8(0, mode, hp, *box, *shot, carrier, 8, 3, score, pic, *sbox, 4, 0)


SPRITES = [sprite() for _ in range(17)]
SPRITES[1] = sprite(mode=2, carrier=1, score=2)               # bat: flies at the player
SPRITES[6] = sprite(mode=0, score=2)                          # fiend: swoops from above
SPRITES[7] = sprite(hp=2, score=5)                            # ghoul: patrols, charges, shoots
SPRITES[11] = sprite(hp=2, score=5, pic=-10)  # knight: chases, jumps, shoots (shot: slot 18)
# The boss stands 14 below the floor, so that its soft spot (27 above its y) is where a standing
# player's shots fly; its box is the two pictures stacked above the floor.
SPRITES[15] = sprite(hp=6, box=(8, -38, 12, 24), shot=(6, -44), score=50)
SPRITES[16] = sprite(shot=(6, -38))                           # the boss's second shot

# Entry 5 (itemData): per item type 0..14 (stored kind - 1): picture kind (0 icon), picture,
# box dx, dy, w, h, unused, score/100 (50 would also add an armour level; the code sets type 15).
def item(pic, score, box=(2, -8, 8, 8)):
    return b8(0, pic, *box, 0, score)


ITEMS = ([item(58 + w, 2, (0, -7, 12, 7)) for w in range(5)]      # 0-4 weapons: stats[62]
         + [item(6, 5), item(7, 10), item(8, 20), item(8, 30), item(9, 40)]  # 5-9 treasure
         + [item(6, 10), item(7, 20)]                  # 10, 11 bonus events (kinds 0, 1)
         + [item(5, 0), item(4, 10), item(9, 1)])      # 12 armour, 13 key, 14 unused


# Entry 6 (pathData): the intro on screen 10, one 19-byte step a tick: 0 step count (first step
# only), 1 draw the level's view behind, 2 sound cue, 3 object count, then 4 bytes an object:
# 0 icon / 1 level picture, picture, x, y (screen units: 2 pixels, below the 22-pixel top bar).
# The knight walks in to where level 0 starts him (x 24, y 119 is drawn at 24, 88), a bat
# flies off.
def intro(n=14):
    steps = []
    for t in range(n):
        x = min(-28 + 4 * t, 24)
        objs = [0, 16 if x < 24 and t % 2 else 12, x, 88]          # walking / standing frames
        if t < 10:
            objs += [1, 50, 100 + 3 * t, 30 - 2 * t]                 # level 0's bat picture
        steps.append(b8(n, 1, 0, len(objs) // 4, *objs).ljust(19, b"\0"))
    return b"".join(steps)


# Levels. Map characters: the tile table of each level gives (tile index, picture slot, flags);
# flags: 1 wall (blocks sideways, can be stood on), 2 floor (stood on, jumped through from
# below), 4 ladder. The bottom row is deadly: a player who falls to it dies.
def tiles(sky, ground, platform, ladder):
    return {".": (0, sky, 0), "#": (1, ground, 1), "=": (2, platform, 2),
            "H": (3, ladder, 4), "h": (4, ladder, 6)}   # h: the ladder's top, also a floor


def guard(slot, x, y, lo=0, hi=0, kind=7, value=10, trig=None):
    """A fixed spawn (once) into enemy slot 0..9 when trig (default: its spot) comes into view.
    Type 7 patrols between x lo and hi; f6 = 2 spawns it in both rounds."""
    return (1, *(trig or (x, y, 12, 12)), kind, 2, slot, x, y, lo, hi, value)


def swarm(kind, chance, value=4, area=(0, 0, 999, 999)):
    """Random spawns (chance % every third tick) into slots 10-12 while the area is in view."""
    return (1, *area, kind, chance, 10, 0, 0, 1, 1, value)


def event(kind, x, y, slot=0, drop=None):
    """Kind: 0/1 bonus, 2 armour (only when the player has none), 3 key (once stats[36] >= 10),
    4 weapon 3, 5 checkpoint. Touched by a player standing on its 12x19 box at x, feet y; the
    item (into item slot 0..9) falls from drop, by default 30 above, to the floor."""
    dx, dy = drop or (x, y - 30)
    return (1, x, y - 19, 12, 19, kind, slot, dx, dy, 0)


def items(at):  # the usual four item events; at: {kind: (x, feet y)}
    return [event(k, x, y, slot=i) for i, (k, (x, y)) in enumerate(sorted(at.items()))]


LEVELS = [
    dict(  # 0 graveyard: ground row 10; wall, ladder to a ledge, pit, key at the far end
        start=(24, 119, 150), restart=(216, 119, 120),
        tiles=tiles(0, 8, 9, 1), bases={1: 50, 7: 42}, enemies=range(42, 54), shots=(49,),
        map=["....................................",
             "....................................",
             "....................................",
             "....................................",
             "....................................",
             "....................................",
             "............h===....................",
             "............H.......................",
             "........#...H.......................",
             "........#...H.......................",
             "######################..############",
             "######################..############"],
        spawners=[guard(0, 200, 104, 190, 240), guard(1, 300, 104, 288, 340),
                  guard(2, 380, 104, 350, 400), swarm(1, 6)],
        events=items({4: (60, 119), 2: (168, 71), 0: (180, 71), 3: (324, 119)})
        + [event(5, 216, 119)]),
    dict(  # 1 forest: ground row 8; ladder to a ledge, pit, wall, key
        start=(24, 95, 150), restart=(216, 95, 120),
        tiles=tiles(8, 9, 10, 1), bases={1: 52, 7: 44}, enemies=range(44, 56), shots=(51,),
        map=["....................................",
             "....................................",
             "....................................",
             "....................................",
             ".......===h.........................",
             "..........H.........................",
             "..........H.............#...........",
             "..........H.............#...........",
             "##############..####################",
             "##############..####################",
             "##############..####################",
             "##############..####################"],
        spawners=[guard(0, 140, 80, 130, 160), guard(1, 310, 80, 300, 380),
                  guard(2, 380, 80, 350, 400), swarm(1, 6)],
        events=items({4: (48, 95), 2: (84, 47), 0: (100, 47), 3: (336, 95)})
        + [event(5, 216, 95)]),
    dict(  # 2 tower: climbed floor by floor; the cross (weapon 3) on floor 21; key on top.
        # On a restart from the checkpoint the code writes tiles 10, 18, 18, 18, 18 into
        # tileMap[14][34..38], so the map is 15 wide, 39 high and holds those tiles there (T, G).
        start=(24, 443, 240), restart=(60, 251, 180),
        tiles=dict(tiles(0, 14, 13, 1), T=(10, 14, 1), G=(18, 14, 1)),
        bases={1: 38, 7: 28}, enemies=range(28, 42), shots=(35,),
        map=["...............", "...............", "...............", "...............",
             "...............",
             "###h###########",
             "...H...........", "...H...........", "...H...........", "...H...........",
             "...H...........", "...H...........",
             "...H...#.......",
             "###########h###",
             "...........H...", "...........H...", "...........H...", "...........H...",
             "...........H...", "...........H...",
             ".......#...H...",
             "###h###########",
             "...H...........", "...H...........", "...H...........", "...H...........",
             "...H...........", "...H...........", "...H...........",
             "===========h===",
             "...........H...", "...........H...", "...........H...", "...........H...",
             "...........H..T", "...........H..G", "...........H..G",
             "######..######G",
             "######..######G"],
        spawners=[guard(0, 100, 332, 80, 140), guard(1, 80, 140, 70, 120),
                  guard(2, 130, 236, 120, 150), swarm(1, 6)],
        events=items({2: (72, 347), 0: (96, 347), 4: (120, 251), 3: (60, 59)})
        + [event(5, 60, 251)]),
    dict(  # 3 castle: lower hall (wall, ledge, pit), ladder up to the boss's hall on row 10.
        # After the boss falls the code walks the knight to x 128, 133 and 100: that floor is
        # flat, and the checkpoint is early, since it sets the left limit to the view's edge.
        start=(24, 215, 200), restart=(60, 215, 150),
        tiles=tiles(1, 5, 6, 0), bases={6: 4, 11: 28, 15: 19}, enemies=[4, *range(28, 36)],
        boss=range(19, 23), legs=range(23, 26), shots=(26, 27, 18),
        map=["..............................", "..............................",
             "..............................", "..............................",
             "..............................", "..............................",
             "..............................", "..............................",
             "..............................", "..............................",
             "##########################h###",
             "..........................H...", "..........................H...",
             "..........................H...", "..........................H...",
             "..........................H...",
             "..........#..===..........H...",
             "..........#...............H...",
             "##################..##########",
             "##################..##########"],
        spawners=[guard(0, 160, 133, kind=15, value=100, trig=(100, 0, 100, 100)),  # slot 0
                  guard(1, 130, 200, kind=11, value=3), guard(2, 260, 200, kind=11, value=3),
                  swarm(6, 4, value=3, area=(0, 180, 360, 60))],  # not in view from the hall
        events=items({4: (84, 215), 2: (156, 191), 0: (172, 191), 3: (108, 119)})
        + [event(5, 60, 215)]),
]


def level(L, d):
    """Entries 8+7L .. 14+7L of level slot L."""
    x0, y0, t0 = d["start"]
    x1, y1, t1 = d["restart"]
    roles = [ROLE["tile"]] * CODES[L]           # entry 9: offset row for each picture slot
    for s in d["enemies"]:
        roles[s] = ROLE["enemy"]
    for key, role in (("boss", "top"), ("legs", "legs"), ("shots", "shot")):
        for s in d.get(key, ()):
            roles[s] = ROLE[role]
    table = [(d["tiles"]["."][1], 0)] * (1 + max(t[0] for t in d["tiles"].values()))
    for idx, pic, flags in d["tiles"].values():  # entry 10: picture slot and flags per tile
        table[idx] = (pic, flags)
    rows = d["map"]
    w, h = len(rows[0]), len(rows)
    assert all(len(r) == w for r in rows) and w >= 12 and h >= 12
    assert rows[y0 // 12 + 1][x0 // 12] in "#=h", "level %d starts on air" % L
    cells = bytes(d["tiles"][rows[y][x]][0] for x in range(w) for y in range(h))  # x-major
    assert L != 2 or list(cells[14 * h + 34:14 * h + 39]) == [10, 18, 18, 18, 18]
    bases = [d["bases"].get(k, 0) for k in range(16)]  # entry 12: first picture of types 0-15
    return [b16(x0, y0, t0, x1, y1, t1), b16(*roles), b8(*sum(table, ())),
            b16(w, h) + cells, b8(*bases),
            b16(len(d["spawners"])) + b16(*sum(d["spawners"], ())),
            b16(len(d["events"])) + b16(*sum(d["events"], ()))]


def archive():
    entries = [b"", b8(*sum(OFFS, ())), b"", b8(*sum(WEAPONS, ())), b"".join(SPRITES),
               b"".join(ITEMS), intro(), b""]
    for L, d in enumerate(LEVELS):
        entries += level(L, d)
    head, body = bytearray(), bytearray()
    base = 6 * len(entries)
    for e in entries:
        head += (base + len(body)).to_bytes(3, "big") + b"\0\0\0"
        body += len(e).to_bytes(3, "big") + e
    data = bytes(head + body)
    assert len(data) <= 6500, "GameCanvas reads at most 6500 bytes of /data.dat"
    return data


if __name__ == "__main__":
    data = archive()
    with open(OUT, "wb") as f:
        f.write(data)
    print("wrote %s (%d bytes)" % (os.path.normpath(OUT), len(data)))
