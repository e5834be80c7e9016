"""Stand-in for the app's server and for Google Custom Search, for tests and local runs.

Start: python3 stubs/server.py [PORT]  (PORT defaults to 8750), then point the app at
http://localhost:PORT/ (system properties lorronix.server and lorronix.search, the latter
http://localhost:PORT/customsearch/v1). Every reply is computed from the request and stubs/data.json;
unknown paths answer 404. Paths (all GET, as NetworkManager builds them):
  news | jobs | calls   ?n= newest n; ?from=&to= dated in range (yyyy-MM-dd, inclusive; news and
                        jobs by pubDate, calls by submissionDate); ?lastId=&n= next n with id < lastId
                        (lastId -1, the lists' "nothing shown yet", sets no bound); &tag= whole tag
  news/popular          popular news with content
  news/item | jobs/item | calls/item ?id=        {"code":"ok","object":{...}}, else code "fail"
  jobs/details | calls/details ?id=              content and links
  page?key=             {"msg": html}; keys: the fragments' TYPE_ values, resources, scientists, activities
  user/newId            {"msg": next unregistered id}
  user/record?isRegistered=&userId=&type=&articleId=   remembers the open (in memory)
  recommend?isRegistered=&userId=&unRegisteredId=&type=News|Jobs|Calls&index=
  upgrade               upgrade info
  user/signIn?account=&password=
  customsearch/v1?q=&start=   Custom Search reply, 10 a page
"""
import json
import os
import sys
import threading
import time
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

LIST_FIELDS = {
    "news": ["id", "title", "pubDate", "author", "source", "sourceUrl", "tags", "shortDesc"],
    "jobs": ["id", "title", "tags", "city", "country", "employer", "pubDate"],
    "calls": ["id", "title", "tags", "city", "dates", "submissionDate"],
}
DETAIL_FIELDS = {"jobs": ["content", "applyUrl", "sourceUrl"], "calls": ["content", "sourceUrl"]}
DATE_FIELD = {"news": "pubDate", "jobs": "pubDate", "calls": "submissionDate"}
# Kind by the type names the app sends: "Job"/"Call"/"News" when recording, "Jobs"/"Calls"/"News"
# when asking for recommendations; and the item type the recommendation rows carry.
KIND = {"News": "news", "Job": "jobs", "Jobs": "jobs", "Call": "calls", "Calls": "calls"}
ITEM_TYPE = {"news": "News", "jobs": "Job", "calls": "Call"}
RECOMMEND_PAGE = 10
SEARCH_PAGE = 10

lock = threading.Lock()
next_unregistered_id = [1]
opened = {}  # (isRegistered, user id) -> [(kind, article id)]


def tags_of(item):
    return [t.strip().lower() for t in item["tags"].split(",") if t.strip()]


def pick(item, fields):
    return {k: item[k] for k in fields}


def newest_first(items):
    return sorted(items, key=lambda i: i["id"], reverse=True)


def find(kind, query):
    try:
        wanted = int(query.get("id", ""))
    except ValueError:
        return None
    return next((i for i in DATA[kind] if i["id"] == wanted), None)


def listing(kind, q):
    items = newest_first(DATA[kind])
    if "tag" in q:
        items = [i for i in items if q["tag"].strip().lower() in tags_of(i)]
    if "lastId" in q and int(q["lastId"]) >= 0:
        items = [i for i in items if i["id"] < int(q["lastId"])]
    if "from" in q or "to" in q:
        field = DATE_FIELD[kind]
        items = [i for i in items if q.get("from", "") <= i[field][:10] <= q.get("to", "9999")]
    if "n" in q:
        items = items[:int(q["n"])]
    return {"items": [pick(i, LIST_FIELDS[kind]) for i in items]}


def by_id(kind, q, fields):
    item = find(kind, q)
    if item is None:
        return {"code": "fail", "msg": "No such item"}
    return {"code": "ok", "object": pick(item, fields)}


def new_unregistered_id(q):
    with lock:
        uid = next_unregistered_id[0]
        next_unregistered_id[0] += 1
    return {"msg": uid}


def record(q):
    kind = KIND.get(q.get("type"))
    if kind is None:
        return {"code": "fail", "msg": "Unknown type"}
    with lock:
        opened.setdefault((q.get("isRegistered"), q.get("userId")), []).append((kind, int(q["articleId"])))
    return {"code": "ok"}


def recommend(q):
    """Items of the type ranked by how often their tags occur among what this user opened, then newest."""
    kind = KIND.get(q.get("type"))
    if kind is None:
        return {"code": "fail", "msg": "Unknown type"}
    registered = q.get("isRegistered") == "1"
    user = (q.get("isRegistered"), q.get("userId") if registered else q.get("unRegisteredId"))
    weights = Counter()
    with lock:
        history = list(opened.get(user, []))
    for opened_kind, article_id in history:
        item = find(opened_kind, {"id": article_id})
        if item is not None:
            weights.update(tags_of(item))
    date = DATE_FIELD[kind]
    ranked = sorted(DATA[kind], reverse=True,
                    key=lambda i: (sum(weights[t] for t in tags_of(i)), i[date], i["id"]))
    index = int(q.get("index", "0"))
    index = index if index < len(ranked) else 0
    page = ranked[index:index + RECOMMEND_PAGE]
    return {"code": index + len(page) if index + len(page) < len(ranked) else 0,
            "items": [{"id": i["id"], "type": ITEM_TYPE[kind], "title": i["title"], "tags": i["tags"],
                       "date": i[date]} for i in page]}


def sign_in(q):
    account = DATA["account"]
    if q.get("account") == account["userAccount"] and q.get("password") == account["password"]:
        return {"code": "ok", "object": {k: v for k, v in account.items() if k != "password"}}
    return {"code": "fail", "msg": "Wrong account or password"}


def custom_search(q):
    began = time.time()
    words = q.get("q", "").lower().split()
    hits = [d for d in DATA["search"] if all(w in (d["title"] + " " + d["snippet"]).lower() for w in words)]
    start = int(q.get("start", "1"))
    page = hits[start - 1:start - 1 + SEARCH_PAGE]
    reply = {
        "queries": {"request": [{"searchTerms": q.get("q", ""), "startIndex": start, "count": len(page),
                                 "totalResults": str(len(hits))}]},
        "searchInformation": {"searchTime": "%.6f" % (time.time() - began), "totalResults": str(len(hits))},
    }
    if page:  # like Custom Search, no "items" when the page is empty
        reply["items"] = [{"title": d["title"], "snippet": d["snippet"], "link": d["link"],
                           "displayLink": urlparse(d["link"]).netloc} for d in page]
    return reply


def page(q):
    html = DATA["pages"].get(q.get("key"))
    return None if html is None else {"msg": html}


ROUTES = {
    "news": lambda q: listing("news", q),
    "jobs": lambda q: listing("jobs", q),
    "calls": lambda q: listing("calls", q),
    "news/popular": lambda q: {"items": newest_first(DATA["popularNews"])},
    "news/item": lambda q: by_id("news", q, LIST_FIELDS["news"]),
    "jobs/item": lambda q: by_id("jobs", q, LIST_FIELDS["jobs"]),
    "calls/item": lambda q: by_id("calls", q, LIST_FIELDS["calls"]),
    "jobs/details": lambda q: by_id("jobs", q, DETAIL_FIELDS["jobs"]),
    "calls/details": lambda q: by_id("calls", q, DETAIL_FIELDS["calls"]),
    "page": page,
    "user/newId": new_unregistered_id,
    "user/record": record,
    "recommend": recommend,
    "upgrade": lambda q: {"code": "ok", "object": DATA["upgrade"]},
    "user/signIn": sign_in,
    "customsearch/v1": custom_search,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        route = ROUTES.get(url.path.strip("/"))
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            reply = route(query) if route else None
        except (KeyError, ValueError):  # a missing or non-numeric parameter
            self.send_error(400)
            return
        if reply is None:
            self.send_error(404)
            return
        body = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8750
    print("Stand-in server on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
