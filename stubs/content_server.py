#!/usr/bin/env python3
"""Stand-in for the app's content server (http://history-app.example/android/history_browser/...).

It serves what the app downloads on its first start, under any folder (demo/, voll/, ...):
  - the version list, e.g. demoversions_en.txt: "minimalversion:1" and one line per content
    operation, "file;size;kind" (size: MB once installed; kind d = database zip, i = images zip);
  - historydb11[_maps][_xx].zip: the database built at start from the sample SQL file;
  - images[_xx].zip: one placeholder picture (a solid shape in PNG bytes) for every image name
    the database holds (and its .pna variant, which the timeline draws), laid out as
    images/<first two letters, lower case, dots removed>/<name>,
    plus the kategorien/ and gruppen/ fallbacks and the na/unknown placeholders;
  - each of those pictures on its own (the online source fetches them one by one).
GET and HEAD answer with Content-Length and Last-Modified (the SQL file's time); anything else
is 404. Start: python3 stubs/content_server.py --port 8765 [--sql FILE]
"""
import argparse
import email.utils
import hashlib
import http.server
import io
import math
import os
import re
import sqlite3
import struct
import sys
import tempfile
import urllib.parse
import zipfile
import zlib

LIST = re.compile(r'^(demo|full)versions(maps)?(_[a-z]{2})?\.txt$')
DATABASE = re.compile(r'^historydb11(_maps)?(_[a-z]{2})?\.zip$')
IMAGES = re.compile(r'^images(_[a-z]{2})?\.zip$')
# helpers/HBFunctions.removeUglyChars, which names the category and group pictures
UGLY = ['?', '\u0092', '-', '\u0096', '\u009e', "'", '\u00b4', '\u00e9', '\u00df', '\u009a', '\u00eb',
        '\u00ed', '\u00f3']
PALETTE = [(200, 40, 40), (40, 150, 60), (40, 80, 200), (220, 150, 20), (140, 50, 170), (20, 150, 160),
           (170, 90, 40), (200, 60, 140)]


def remove_ugly_chars(text):
    for c in UGLY:
        text = text.replace(c, '_')
    return text.replace('\u00f6', 'oe').replace('\u00e4', 'ae').replace('\u00fc', 'ue')


def png(shape, colour, size=48):
    """A light square with one solid shape: circle, triangle, diamond or square."""
    half = size / 2
    rows = []
    for y in range(size):
        row = bytearray(b'\x00')
        for x in range(size):
            dx, dy = x + 0.5 - half, y + 0.5 - half
            inside = {'circle': dx * dx + dy * dy <= (half * 0.8) ** 2,
                      'triangle': y >= size * 0.15 and abs(dx) <= (y - size * 0.15) * 0.6,
                      'diamond': abs(dx) + abs(dy) <= half * 0.85,
                      'square': abs(dx) <= half * 0.7 and abs(dy) <= half * 0.7}[shape]
            row += bytes(colour if inside else (235, 235, 235))
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def build_database(sql_file):
    """The database file's bytes and the pictures it needs, {path in images/: (shape, colour)}."""
    with tempfile.TemporaryDirectory() as folder:
        path = os.path.join(folder, 'historydb11.db')
        connection = sqlite3.connect(path)
        with open(sql_file, encoding='utf-8') as f:
            connection.executescript(f.read())
        connection.commit()
        pictures = {'na/na.jpa': ('square', 3), 'na/na.jpg': ('square', 3), 'na/na.pna': ('square', 3),
                    'un/unknown.pna': ('square', 0)}
        tables = [r[0] for r in connection.execute("select name from sqlite_master where type='table'")]
        for table in tables:
            for column in [r[1] for r in connection.execute('pragma table_info("%s")' % table)]:
                if 'image' in column.lower():
                    prefix, shape = None, 'circle'
                elif column.lower() == 'category':
                    prefix, shape = 'kategorien/', 'triangle'
                elif column.lower() in ('grouptext', 'groupname'):
                    prefix, shape = 'gruppen/', 'diamond'
                else:
                    continue
                for (value,) in connection.execute('select distinct "%s" from "%s"' % (column, table)):
                    name = str(value or '')
                    if not name:
                        continue
                    if prefix:
                        pictures[prefix + remove_ugly_chars(name) + '.jpg'] = (shape, colour_of(name))
                    elif len(name) >= 2:
                        picture = name[:2].lower().replace('.', '') + '/' + name.replace('#', '_')
                        pictures[picture] = (shape, colour_of(name))
                        # the timeline's icons: the .pna variant (ImageFetcher, retry)
                        pictures[picture.replace('.jpa', '.pna')] = (shape, colour_of(name))
        connection.close()
        with open(path, 'rb') as f:
            return f.read(), pictures


def colour_of(name):
    return hashlib.md5(name.encode('utf-8')).digest()[0] % len(PALETTE)


def zipped(entries):
    buffer = io.BytesIO()
    with zipfile.ZipFile(buffer, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, data in entries.items():
            z.writestr(name, data)
    return buffer.getvalue()


def megabytes(size):
    return max(1, math.ceil(size / (1024 * 1024)))


class Content:
    def __init__(self, sql_file):
        self.database, pictures = build_database(sql_file)
        drawn = {}
        self.pictures = {}
        for path, (shape, colour) in pictures.items():
            if (shape, colour) not in drawn:
                drawn[(shape, colour)] = png(shape, PALETTE[colour])
            self.pictures[path] = drawn[(shape, colour)]
        self.images_zip = zipped(self.pictures)
        self.images_size = sum(len(p) for p in self.pictures.values())
        self.zips = {}
        self.modified = email.utils.formatdate(os.path.getmtime(sql_file), usegmt=True)

    def get(self, path):
        """The answer's bytes and type, or None."""
        name = path.rsplit('/', 1)[-1]
        m = LIST.match(name)
        if m:
            suffix = (m.group(2) and '_maps' or '') + (m.group(3) or '')
            lines = ['minimalversion:1',
                     'historydb11%s.zip;%d;d' % (suffix, megabytes(len(self.database))),
                     'images%s.zip;%d;i' % (m.group(3) or '', megabytes(self.images_size))]
            return ('\n'.join(lines) + '\n').encode('utf-8'), 'text/plain; charset=utf-8'
        m = DATABASE.match(name)
        if m:
            if name not in self.zips:
                self.zips[name] = zipped({name[:-len('.zip')] + '.db': self.database})
            return self.zips[name], 'application/zip'
        if IMAGES.match(name):
            return self.images_zip, 'application/zip'
        picture = '/'.join(path.split('/')[-2:])
        if picture in self.pictures:
            return self.pictures[picture], 'image/png'
        return None


def handler(content):
    class Handler(http.server.BaseHTTPRequestHandler):
        def answer(self, with_body):
            found = content.get(urllib.parse.unquote(urllib.parse.urlsplit(self.path).path))
            if found is None:
                self.send_error(404)
                return
            body, kind = found
            self.send_response(200)
            self.send_header('Content-Type', kind)
            self.send_header('Content-Length', str(len(body)))
            self.send_header('Last-Modified', content.modified)
            self.end_headers()
            if with_body:
                self.wfile.write(body)

        def do_GET(self):
            self.answer(True)

        def do_HEAD(self):
            self.answer(False)

        def log_message(self, format, *args):
            sys.stderr.write('content_server: ' + format % args + '\n')
    return Handler


def main():
    parser = argparse.ArgumentParser(description='Stand-in for the content server.')
    parser.add_argument('--port', type=int, required=True)
    parser.add_argument('--sql', default=os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                                      'content', 'historydb.sql'))
    args = parser.parse_args()
    content = Content(args.sql)
    server = http.server.ThreadingHTTPServer(('127.0.0.1', args.port), handler(content))
    print('serving on http://127.0.0.1:%d/android/history_browser/' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
