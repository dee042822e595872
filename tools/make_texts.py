#!/usr/bin/env python3
"""Writes src/main/resources/boot.txt and all.txt: Java DataOutputStream.writeUTF strings.

boot.txt: 5 language names (bootTitles), then textTable[lang][0..7] for the 5 languages.
all.txt:  5 header strings (skipped by loadStrings), then 81 strings per language (same English
wording in all five blocks). Indices below are strings[N] in GameCanvas.
"""
import os, struct

LANGS = [  # textTable[i]: 0 name (language list), 1 loading text, 2 unused, 3 right soft key
    # in the language list, 4 left soft key everywhere, 5 language list title, 6-7 unused
    ["English", "Loading...", "-", "Back", "OK", "Language", "-", "-"],
    ["Français", "Chargement...", "-", "Retour", "OK", "Langue", "-", "-"],
    ["Deutsch", "Laden...", "-", "Zurück", "OK", "Sprache", "-", "-"],
    ["Español", "Cargando...", "-", "Atrás", "OK", "Idioma", "-", "-"],
    ["Italiano", "Caricamento...", "-", "Indietro", "OK", "Lingua", "-", "-"],
]

S = [
    "Exit",          # 0 right soft key, main menu (shown as image 312)
    "Pause",         # 1 right soft key in play (shown as image 310)
    "Back",          # 2 right soft key in menus (shown as image 311)
    "OK",            # 3 unused
    "Pause",         # 4 right soft key in play, entered from the map screen
    "Select",        # 5 unused
    "Skip",          # 6 left soft key on the opening story (shown as image 313)
    # 7-9 opening story, scrolled up on screen 10
    "Long ago, a kingdom of green hills lived in peace under the watch of its bravest knight.",
    "One night the sky turned red. The demon lord rose from his castle of bones, carried off the "
    "princess and sent his army of ghouls, bats and fiends across the land.",
    "Only the knight dares to follow. Armed with a lance and his trusty armour he sets off through "
    "the graveyard, the forest and the dark towers. Good luck, brave knight!",
    # 10 screen 19 after stages 3 and 3*: the stage repeats without the holy cross (weapon 3)
    "A dark seal bars the way! Only the holy cross can break it. Find it and come back.",
    # 11 screen 19 after stage 4: interlude before the second round
    "The demon lord has fled! But this was only a trick: the princess is still his prisoner. "
    "The knight must cross the land once more...",
    "At last the demon lord is gone for good and the princess is free.",  # 12 ending, top
    "The kingdom rejoices and the knight's name is sung in every hall.",  # 13 ending, below icon 47
    "New game",      # 14 main menu
    "Options",       # 15 main menu
    "High scores",   # 16 main menu
    "About",         # 17 main menu; about page title
    "Help",          # 18 main menu; pause menu; help page title
    "More games",    # 19 main menu 8th entry; title of screen 25
    "The games page could not be opened. Please try again later.",  # 20 screen 25 text
    "Exit",          # 21 main menu
    "(c) Knight Platformer",  # 22 main menu bottom line, between the soft keys
    "Options",       # 23 options title; pause menu entry
    "Music",         # 24 options: "Music On"
    "Vibration",     # 25 options: "Vibration Off"
    "Controls",      # 26 options entry; controls page title
    "Language",      # 27 options entry
    "On",            # 28 music/vibration state
    "Off",           # 29 music/vibration state
    "On",            # 30 auto fire state
    "Off",           # 31 auto fire state
    "Auto fire",     # 32 controls page: "Auto fire: On"
    "Sound",         # 33 unused
    "Resume",        # 34 pause menu
    "Back",          # 35 options first entry; title of the back-to-menu confirm
    "Level",         # 36 main menu entry; level select "Level 2*"
    "Get ready!",    # 37 map screen caption (large font)
    "Stage clear",   # 38 tally title
    "Extra time",    # 39 tally, stages 1-3
    "Time left",     # 40 tally, stages 1-3
    "Time left",     # 41 tally, stage 4
    "Time bonus",    # 42 tally
    "Score",         # 43 tally
    "GAME OVER",     # 44 screen 22 (large font)
    "Lives",         # 45 unused
    "New record!",   # 46 title when a score enters the table
    "THE END - thank you for playing!",  # 47 ending, yellow
    "Press 5 or fire",  # 48 footer of tally, messages, record, game over
    "Time",          # 49 unused
    "Main menu",     # 50 pause menu
    "Continue?",     # 51 continue title and question
    "High scores",   # 52 high score title; line above the new rank
    "Paused",        # 53 pause menu title; paused prompt
    "Quit game",     # 54 pause menu; title of the quit confirm
    "Loading",       # 55 unused
    "Yes",           # 56 confirm
    "No",            # 57 confirm
    "Return to the main menu? This stage will be lost.",  # 58 confirm from pause
    "Do you really want to quit the game?",               # 59 confirm quit/exit
    "Keys",          # 60 controls page: "Keys [1]"
    "Graveyard", "Forest", "Towers", "Demon castle",  # 61-64 level names, unused
    "Jump",          # 65 controls page action
    "Attack",        # 66 controls page action
    "Arrows",        # 67 controls page key list for Move
    "Move",          # 68 controls page action (followed by an arrow)
    "Down",          # 69 unused
    "OK",            # 70 name of the phone's centre/fire key
    "Version",       # 71 about: "Version 1.0.0"
    "Credits",       # 72 unused
    "A side-scrolling knight adventure for MIDP 2.0 phones.",  # 73 about
    "Placeholder art and music by the Knight Platformer developers.",  # 74 about
    "Thank you for playing, ",  # 75 about, last line, joined with 76 (scrolls)
    "brave knight!",            # 76
    # 77-80 help, four paragraphs, paged with up/down
    "Rescue the princess from the demon lord! Cross each stage before the clock at the bottom "
    "runs out. At the end of a stage the guardian waits: beat it, or beat enough of its "
    "followers to make a key appear and take the key. In the fourth stage beat the demon lord.",
    "Controls: pick one of four key layouts under Options, Controls. Layout 1: arrows move, "
    "climb ladders and duck; OK, 0 or 9 attack; # jumps. Layout 2: 1 or 2 up, 7 or 8 down, "
    "4 left, 5 right; 0 or 9 attack; # jumps. Layout 3: 2, 8, 4, 6 move; 0 or 9 attack; # jumps. "
    "Layout 4: arrows move; down also attacks; OK, 0, 5 or 9 attack; # jumps; 1 and 3 jump "
    "left and right. Auto fire repeats attacks while the key is held. The right soft key pauses.",
    "Your weapon throws a few shots at a time. Pick up a new weapon to swap it: lance, dagger, "
    "torch, holy cross or axe. A hit knocks off your armour; a hit without armour costs a life, "
    "as do falling into a pit and running out of time. Pick up armour to put it back on; some "
    "treasures turn it to gold. Coins and treasures add points.",
    "You lose a life and restart at the stage start, or at the checkpoint once passed. An extra "
    "life comes at 20,000 points and every 70,000 after. Time left at the end of a stage gives "
    "100 points a second. Only a knight carrying the holy cross may pass the end of the third "
    "stage. After the fourth stage a second, harder round begins.",
]
assert len(S) == 81, len(S)


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


out = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "boot.txt"), "wb") as f:
    f.write(b"".join(utf(t) for t in [l[0] for l in LANGS] + sum(LANGS, [])))
with open(os.path.join(out, "all.txt"), "wb") as f:
    f.write(b"".join(utf(t) for t in [l[0] for l in LANGS] + S * 5))
