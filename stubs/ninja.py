"""Stand-in for the invoicing server (Invoice Ninja's REST API v1) on https://localhost:8443/api/v1/.

Keeps clients, products and invoices in a JSON file, as a real server keeps them across restarts, and
answers each with {"data": ...}; refuses a request without the X-Ninja-Token header, and prints each
invoice that it creates. Usage: python3 ninja.py CERT.pem KEY.pem STORE.json
"""
import json
import os
import sys
import threading
import time
from urllib.parse import urlsplit, parse_qs

from serve import JsonHandler, serve

store = {"clients": {}, "products": {}, "invoices": {}}
if os.path.exists(sys.argv[3]):
    with open(sys.argv[3]) as saved:
        store = json.load(saved)
lock = threading.Lock()


def fill(kind, record):
    if "country_id" in record:
        record["country_id"] = int(record["country_id"])
    if "cost" in record:
        record["cost"] = float(record["cost"])
    if kind == "invoices":
        record["amount"] = sum(float(i["cost"]) * float(i.get("qty", 1)) for i in record.get("invoice_items", []))
    record["updated_at"] = int(time.time())
    return record


class Ninja(JsonHandler):
    def route(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        if not self.headers.get("X-Ninja-Token"):
            return self.answer(403, {"message": "Invalid token"})
        if parts[:2] != ["api", "v1"] or len(parts) not in (3, 4) or parts[2] not in store:
            return self.answer(404, {"message": "Not found"})
        kind, records = parts[2], store[parts[2]]
        body = self.body()
        with lock:
            if len(parts) == 3 and self.command == "GET":
                since = int(parse_qs(url.query).get("updated_at", ["0"])[0])
                return self.answer(200, {"data": [r for r in records.values() if r["updated_at"] >= since]})
            if len(parts) == 3 and self.command == "POST":
                record = fill(kind, dict(body, id=len(records) + 1, is_deleted=False))
                records[str(record["id"])] = record
                if kind == "invoices":
                    print("invoice", json.dumps(record), flush=True)
                return self.save(record)
            record = records.get(parts[3]) if len(parts) == 4 else None
            if record is None or self.command == "POST":
                return self.answer(404, {"message": "Not found"})
            if self.command == "PUT":
                record.update(fill(kind, body))
            elif self.command == "DELETE":
                fill(kind, record)["is_deleted"] = True
            return self.save(record)

    def save(self, record):
        with open(sys.argv[3], "w") as saved:
            json.dump(store, saved)
        self.answer(200, {"data": record})

    do_GET = do_POST = do_PUT = do_DELETE = route


if __name__ == "__main__":
    serve(8443, Ninja, sys.argv[1], sys.argv[2])
