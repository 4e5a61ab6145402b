#!/usr/bin/env python3
"""Stand-in for the DorroRio heartbeat server (a server that commands devices), for local runs and tests.

The app (DorroRioHeartbeat) POSTs JSON {device_id, app_version, event, ...} to its HEARTBEAT_URL setting.
This server answers from its data file (default stubs/data/heartbeat.json, read on every request):
  event "register" / "heartbeat"  -> the file's "answer" object (push, app_version, nav_restrictions,
                                     playlist_settings, playlist_assignments, command, disconnect, ...)
  event "playlist_download"        -> {"content": the file's "playlist_sections"[section]}
  event "push_ack" / "playlist_progress" and others -> {"ok": true}
It never grants a licence: every answer's "license" is free, whatever the file holds.

usage: python3 stubs/heartbeat.py [--port 8090] [--data FILE]    (--port 0 picks a free port)
The first line printed is the port it listens on.
"""
import argparse
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'heartbeat.json')


class Handler(BaseHTTPRequestHandler):
    data_file = DATA

    def do_POST(self):
        if self.path.split('?')[0] != '/heartbeat':
            return self.reply(404, {'error': 'not found'})
        try:
            length = int(self.headers.get('Content-Length') or 0)
            request = json.loads(self.rfile.read(length) or b'{}')
            with open(self.data_file, encoding='utf-8') as f:
                data = json.load(f)
        except (ValueError, OSError) as e:
            return self.reply(400, {'error': str(e)})
        event = request.get('event', '')
        sys.stderr.write('heartbeat: %s from %s\n' % (event, request.get('device_id', '?')))
        if event in ('register', 'heartbeat'):
            answer = dict(data.get('answer', {}))
            answer['license'] = {'status': 'free', 'plan': 'free'}
        elif event == 'playlist_download':
            answer = {'content': data.get('playlist_sections', {}).get(request.get('section', ''), '')}
        else:
            answer = {'ok': True}
        self.reply(200, answer)

    def reply(self, code, obj):
        body = json.dumps(obj).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description='DorroRio heartbeat stand-in')
    parser.add_argument('--port', type=int, default=8090)
    parser.add_argument('--data', default=DATA)
    args = parser.parse_args()
    Handler.data_file = args.data
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
