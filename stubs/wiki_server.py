#!/usr/bin/env python3
"""Stand-in for Wikipedia's MediaWiki API (https://<lang>.wikipedia.org/w/api.php), for runs and tests.

It answers the two requests that wikifetching.WikiFunctions makes, in the API's JSON form
(format=json&formatversion=2) with the fields that WikiFunctions reads, from plain wikitext files
<root>/<lang>/<Title>.wiki:
  /<lang>/w/api.php?action=parse&prop=sections&page=<Title>       the section list
  /<lang>/w/api.php?action=query&prop=revisions&rvprop=content
                   &rvslots=main&rvsection=<n>&titles=<Title>      the wikitext of section n
A page without a file answers as the API does for a missing page.

    python3 stubs/wiki_server.py PORT [--root DIR]

PORT 0 takes a free port. The server listens on 127.0.0.1 and prints its port on the first line.
The app is pointed at it with -Dchronica.wiki.uri=http://127.0.0.1:PORT/%s/
"""
import argparse
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HEADING = re.compile(r"^(={1,6})(.+?)\1[ \t]*$", re.M)


def normalize(title):
    title = title.replace("_", " ").strip()
    return title[:1].upper() + title[1:]


def read_page(root, lang, title):
    if not title or "/" in title or title.startswith("."):
        return None
    try:
        with open(os.path.join(root, lang, title + ".wiki"), encoding="utf-8") as f:
            return f.read()
    except (FileNotFoundError, NotADirectoryError):
        return None


def plain(heading):
    """Heading text as the API's "line" shows it: links by their label, no bold or italics."""
    heading = re.sub(r"\[\[(?:[^|\]]*\|)?([^\]]*)\]\]", r"\1", heading)
    return heading.replace("'''", "").replace("''", "").strip()


def headings(text):
    return [(len(m.group(1)), m.group(2).strip(), m.start()) for m in HEADING.finditer(text)]


def sections(text):
    """The fields of each section that WikiFunctions reads."""
    result, open_levels = [], []
    for index, (level, heading, _) in enumerate(headings(text), 1):
        while open_levels and open_levels[-1] >= level:
            open_levels.pop()
        open_levels.append(level)
        line = plain(heading)
        result.append({"index": str(index), "line": line, "level": str(level),
                       "toclevel": len(open_levels), "anchor": line.replace(" ", "_")})
    return result


def section_text(text, number):
    """Section 0 is the text before the first heading; section n runs to the next heading of its level or above."""
    found = headings(text)
    if number == 0:
        return text[:found[0][2] if found else len(text)].strip()
    if number > len(found):
        return None
    level, _, start = found[number - 1]
    end = next((s for lv, _, s in found[number:] if lv <= level), len(text))
    return text[start:end].strip()


def error(code, info):
    return {"error": {"code": code, "info": info}}


def answer(root, lang, params):
    action, prop = params.get("action", ""), params.get("prop", "")
    if action == "parse" and prop == "sections":
        text = read_page(root, lang, normalize(params.get("page", "")))
        if text is None:
            return error("missingtitle", "The page you specified doesn't exist.")
        return {"parse": {"sections": sections(text)}}
    if action == "query" and prop == "revisions":
        title = normalize(params.get("titles", ""))
        text = read_page(root, lang, title)
        if text is None:
            return {"query": {"pages": [{"title": title, "missing": True}]}}
        number = params.get("rvsection", "0")
        text = section_text(text, int(number)) if number.isdigit() else None
        if text is None:
            return error("nosuchsection", "There is no section %s in %s." % (number, title))
        return {"query": {"pages": [{"title": title, "revisions": [{"slots": {"main": {"content": text}}}]}]}}
    return error("badvalue", "This stand-in answers only prop=sections and prop=revisions.")


class Handler(BaseHTTPRequestHandler):
    root = "."

    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        if len(parts) != 3 or parts[1:] != ["w", "api.php"]:
            self.send_error(404)
            return
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = json.dumps(answer(self.root, parts[0], params), ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the MediaWiki API of Wikipedia.")
    parser.add_argument("port", type=int)
    parser.add_argument("--root", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "wiki"),
                        help="folder of <lang>/<Title>.wiki files (default: stubs/wiki)")
    args = parser.parse_args()
    Handler.root = args.root
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
