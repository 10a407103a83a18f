#!/usr/bin/env python3
"""Working replacement of the app's backend, which can't be had here; it is not part of the app.

Answers the app's form-encoded POSTs by path with JSON, from the data in backend-data.json, kept in
memory while it runs. It listens where Init.API_PATH (src/main/java/com/telsano/Init.java) points.
Numbers go out as strings, as the app parses them. Python 3 standard library only.
"""
import json
import os
import re
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "backend-data.json")) as f:
    DATA = json.load(f)
USERS = {user["id"]: user for user in DATA["users"]}
LOCK = threading.Lock()
NEXT_TICKET = [1001]


def api_path():
    with open(os.path.join(HERE, "..", "src", "main", "java", "com", "telsano", "Init.java")) as f:
        return urlparse(re.search(r'API_PATH\s*=\s*"([^"]+)"', f.read()).group(1))


def balance(user):
    return sum(user["credits"].values()) - sum(user["withdrawals"].values())


def fail(message):
    return {"status": "fail", "message": message}


def faq(user, form):
    return {"status": "success", "content": DATA["faq"]}


def team_status(user, form):
    team = user["team"]
    active = sum(1 for member in team if member["state"] == "active")
    blocked = len(team) - active
    percent = lambda n: "%.2f" % (n * 100.0 / len(team)) if team else "0"
    return {"status": "success", "balance": str(balance(user)),
            "active_percentage": percent(active), "block_percentage": percent(blocked),
            "content": {"activeUsers": str(active), "blockUsers": str(blocked), "totalUserCount": str(len(team))},
            "message": "Your team has %d member(s)." % len(team)}


def wallet(user, form):
    reply = {"status": "success", "total_credit": str(balance(user)), "message": "Wallet updated."}
    for key, value in list(user["credits"].items()) + list(user["withdrawals"].items()):
        reply[key] = str(value)
    return reply


def get_support_title(user, form):
    return {"status": "success", "content": [{"name": name} for name in DATA["support_titles"]]}


def support_request(user, form):
    if not form.get("title") or not form.get("question"):
        return fail("Please give a title and a question.")
    ticket = {"question": form["question"], "ticket_no": "TKT%d" % NEXT_TICKET[0], "answer": "",
              "status": "Pending", "created": datetime.now().strftime("%Y-%m-%d %H:%M:%S"), "answer_date": ""}
    NEXT_TICKET[0] += 1
    user.setdefault("tickets", []).append(dict(ticket, title=form["title"]))
    return {"status": "success", "message": "Your request %s is received." % ticket["ticket_no"], "content": ticket}


def task(user, form):
    level = form.get("type", "")
    tasks = DATA["tasks"].get(level, [])
    done = user.setdefault("tasks_done", {})
    step = done.get(level, 0)
    if step >= len(tasks):
        return {"task": "complete", "balance": str(balance(user)),
                "message": "You have done every %s task. Come back tomorrow." % (level or "level")}
    done[level] = step + 1
    reply = {"balance": str(balance(user))}
    reply.update({key: str(value) for key, value in tasks[step].items()})
    return reply


def application(user, form):
    return {"status": "success",
            "content": [{key: str(value) for key, value in offer.items()} for offer in DATA["apps"]]}


def install_app(user, form):
    offer = next((app for app in DATA["apps"] if app["package_name"] == form.get("package_name")), None)
    if offer is None:
        return dict(fail("This app is not on offer."), balance=str(balance(user)))
    installed = user.setdefault("installed", [])
    if offer["package_name"] in installed:
        return dict(fail("This install was credited already."), balance=str(balance(user)))
    installed.append(offer["package_name"])
    user["credits"]["install_credit"] += offer["amount"]
    return {"status": "success", "balance": str(balance(user)),
            "message": "Your account is credited with %d Credits." % offer["amount"]}


def click(user, form):
    user["credits"]["my_credit"] += DATA["click_reward"]
    return {"status": "success", "balance": str(balance(user)),
            "message": "%d Credits added for your click." % DATA["click_reward"]}


CALLS = {"faq": faq, "team_status": team_status, "wallet": wallet, "getSupportTitle": get_support_title,
         "support_request": support_request, "task": task, "application": application,
         "install_app": install_app, "click": click}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        call = CALLS.get(self.path.strip("/").split("?")[0])
        if call is None:
            self.send_error(404)
            return
        length = int(self.headers.get("Content-Length") or 0)
        form = {key: values[0] for key, values in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        with LOCK:
            user = USERS.get(form.get("user_id", ""))
            reply = call(user, form) if user else fail("No account with this user id. Please sign in again.")
        body = json.dumps(reply).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    address = api_path()
    server = ThreadingHTTPServer((address.hostname, address.port), Handler)
    print("backend listening on %s://%s:%d/" % (address.scheme, address.hostname, address.port), flush=True)
    server.serve_forever()
