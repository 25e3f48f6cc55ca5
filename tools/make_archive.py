#!/usr/bin/env python3
"""Writes the question book src/main/resources/data/archive.mobi, in the format that Book.load,
Question and BookReader read (little-endian; strings XOR-coded with a key byte, ended by the key).
The questions are made from simple rules, so every right answer is computed. Run by hand from the
project root: python3 tools/make_archive.py"""
import random
import struct

ANSWERS = 4
OUT = "src/main/resources/data/archive.mobi"
rnd = random.Random(2026)


def sums():
    a, b = rnd.randint(10, 99), rnd.randint(2, 60)
    if rnd.random() < 0.5:
        return "QUANTO FA %d + %d?" % (a, b), a + b, ""
    return "QUANTO FA %d - %d?" % (a + b, b), a, ""


def measures(n):
    if n % 31 == 0:
        c = rnd.randrange(-20, 105, 5)
        return "A QUANTI GRADI FAHRENHEIT CORRISPONDONO %d &deg;C?" % c, c * 9 // 5 + 32, " &deg;F"
    k = rnd.randint(2, 40)
    unit, what, factor = rnd.choice([("METRI", "CENTIMETRI", 100), ("CHILOGRAMMI", "GRAMMI", 1000),
                                     ("ORE", "MINUTI", 60), ("MINUTI", "SECONDI", 60),
                                     ("LITRI", "DECILITRI", 10)])
    return "QUANTI %s SONO %d %s?" % (what, k, unit), k * factor, " " + what


def products(n):
    a, b = rnd.randint(3, 19), rnd.randint(3, 12)
    if n % 10 == 0:
        return "QUAL E' IL &laquo;QUOZIENTE&raquo; DI %d DIVISO %d?" % (a * b, b), a, ""
    return "IL PRODOTTO DI %d PER %d E' UGUALE A:" % (a, b), a * b, ""


TOPICS = [("ADDIZIONI E SOTTRAZIONI", 160, lambda n: sums()),
          ("MISURE E CONVERSIONI", 155, measures),
          ("MOLTIPLICAZIONI E DIVISIONI", 170, products)]


def key_for(texts):
    used = set(b"".join(texts))
    return next(k for k in range(0x80, 0x100) if k not in used)


def coded(text, key):
    return bytes(c ^ key for c in text) + bytes([key])


def block(text, size):
    raw = text.encode("ascii")
    return (bytes([len(raw), 0x5A]) + bytes(c ^ 0x5A for c in raw)).ljust(size, b"\0")


def main():
    pages, index, area, number = b"", b"", b"", 0
    for topic_id, (name, count, make) in enumerate(TOPICS, 1):
        key = key_for([name.encode("ascii")])
        pages += struct.pack("<BBH", key, topic_id, number + 1) + coded(name.encode("ascii"), key)
        seen = set()
        while len(seen) < count:
            question, right, suffix = make(number)
            if question in seen:
                continue
            seen.add(question)
            number += 1
            wrong = set()
            while len(wrong) < ANSWERS - 1:
                w = right + rnd.choice([-1, 1]) * rnd.randint(1, max(3, abs(right) // 5))
                if w != right:
                    wrong.add(w)
            values = [right] + sorted(wrong)
            rnd.shuffle(values)
            texts = [question.encode("ascii")] + [("%d%s" % (v, suffix)).encode("ascii") for v in values]
            key = key_for(texts)
            index += struct.pack("<HHBB", number, topic_id, values.index(right) + 1, 0)
            index += struct.pack("<I", len(area))[:3] + bytes([0, key])
            area += b"".join(coded(t, key) for t in texts)
    header = b"MOBIQUIZ" + block("MININTERNO - QUESITI DI PROVA", 40)
    header += block("QUESITI DI ARITMETICA E MISURE, GENERATI DA REGOLE SEMPLICI.", 250)
    header += struct.pack("<BBHB", len(TOPICS), ANSWERS, number, 0x01) + b"\0\0"
    for value in (len(pages), len(index), len(area)):
        header += struct.pack("<I", value)[:3]
    assert len(header) == 314 and len(index) == 11 * number
    with open(OUT, "wb") as out:
        out.write(header + pages + index + area)
    print("%s: %d questions, %d bytes" % (OUT, number, len(header + pages + index + area)))


main()
