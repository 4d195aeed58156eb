"""Stand-in for the UUID master service on http://localhost:8010/public/index.php/.

Keeps in memory the records that are inserted (POST insertUuidRecord) and the versions that are set
(PUT updateUuidRecordVersionB), and prints each record that it takes.
"""
import json

from serve import JsonHandler, serve

records = {}


class UuidMaster(JsonHandler):
    def take(self, path, insert):
        body = self.body()
        if self.path != "/public/index.php/" + path or not insert and body.get("Uuid") not in records:
            return self.answer(404, {"message": "Not found"})
        record = records.setdefault(body["Uuid"], {})
        record.update(body)
        print(path, json.dumps(record), flush=True)
        self.answer(200, record)

    def do_POST(self):
        self.take("insertUuidRecord", True)

    def do_PUT(self):
        self.take("updateUuidRecordVersionB", False)


if __name__ == "__main__":
    serve(8010, UuidMaster)
