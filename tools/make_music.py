#!/usr/bin/env python3
"""Writes placeholder tunes /0.mid ... /4.mid (Standard MIDI File, format 0) to
src/main/resources: 0 intro, 1 stage, 2 final stage, 3 boss, 4 short music-on jingle."""
import os, struct

TUNES = [  # (tempo in microseconds per beat, program, notes "pitch:sixteenths" or "r:n" for a rest)
    (400000, 56, "60:2 64:2 67:2 72:6 r:2 67:2 72:8"),
    (450000, 0, "60:2 62:2 64:2 65:2 67:4 64:4 65:2 67:2 69:2 67:2 64:8"),
    (500000, 19, "57:4 60:4 64:4 63:4 62:4 60:4 59:8"),
    (300000, 30, "45:2 45:2 48:2 45:2 51:2 50:2 48:4 45:2 45:2 52:6"),
    (350000, 11, "72:2 76:2 79:4"),
]


def vlq(n):
    b = [n & 127]
    while n > 127:
        n >>= 7
        b.insert(0, (n & 127) | 128)
    return bytes(b)


out = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")
os.makedirs(out, exist_ok=True)
for i, (tempo, prog, notes) in enumerate(TUNES):
    ev, wait = b"\0\xff\x51\x03" + struct.pack(">I", tempo)[1:] + b"\0\xc0" + bytes([prog]), 0
    for note in notes.split():
        p, d = note.split(":")
        if p == "r":
            wait += int(d) * 24
            continue
        ev += vlq(wait) + bytes([0x90, int(p), 100]) + vlq(int(d) * 24) + bytes([0x80, int(p), 0])
        wait = 0
    ev += vlq(wait) + b"\xff\x2f\0"
    with open(os.path.join(out, "%d.mid" % i), "wb") as f:
        f.write(b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(ev)) + ev)
