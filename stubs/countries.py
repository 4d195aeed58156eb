"""Stand-in for the REST countries service on http://localhost:8020/rest/v2/, from Debian's iso-codes data.

Answers name/{name} (a list, exact names first), alpha/{code} (two or three letters) and
all?fields=name;numericCode; numericCode is a three-digit string.
"""
import json
from urllib.parse import unquote, urlsplit

from serve import JsonHandler, serve

with open("/usr/share/iso-codes/json/iso_3166-1.json") as iso:
    countries = [{"name": c["name"], "numericCode": c["numeric"], "alpha2Code": c["alpha_2"],
                  "alpha3Code": c["alpha_3"]} for c in json.load(iso)["3166-1"]]


class Countries(JsonHandler):
    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path == "/rest/v2/all":
            return self.answer(200, [{"name": c["name"], "numericCode": c["numericCode"]} for c in countries])
        kind, _, key = path[len("/rest/v2/"):].partition("/")
        key = key.lower()
        if kind == "name":
            found = sorted((c for c in countries if key in c["name"].lower()), key=lambda c: c["name"].lower() != key)
            if found:
                return self.answer(200, found)
        elif kind == "alpha":
            for c in countries:
                if key in (c["alpha2Code"].lower(), c["alpha3Code"].lower()):
                    return self.answer(200, c)
        self.answer(404, {"status": 404, "message": "Not Found"})


if __name__ == "__main__":
    serve(8020, Countries)
