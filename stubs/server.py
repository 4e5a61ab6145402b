#!/usr/bin/env python3
"""Stand-in server for running and testing DorroRio on one machine (not part of the app).

One local HTTP server in place of every outside host the app talks to, answering from the data
files in stubs/data/ and the media files in stubs/media/:

  /player_api.php            an Xtream Codes server: login, live/VOD/series categories and lists,
                             VOD and series info, short EPG (titles/descriptions Base64-encoded as
                             the protocol sends them); users and their status from xtream.json
  /live /movie /series /timeshift /streaming/timeshift.php
                             stream paths: an HLS playlist (.m3u8) of the one short MPEG-TS segment
                             in media/, or that segment itself for any other extension
  /playlist.m3u              an M3U playlist (data/playlist.m3u) pointing back at this server
  /tmdb/3/...                TMDB-shaped lists, discover, search, details with videos (tmdb.json)
  /tmdb/t/p/<size>/<file>    poster/backdrop images (plain placeholder PNGs); any other *.png too
  /kinocheck/movies          KinoCheck trailer lookup (tmdb.json "kinocheck")
  /wp/block-status, /wp/secure-request, /wp/get-stream
                             the WordPress backend's POSTs (backend.json); licences are always "free"

Usage: python3 stubs/server.py [--port N]   (default 8089; --port 0 picks a free port)
The first line printed names the address it listens on.
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import secrets
import sys
import threading
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, 'data', name), encoding='utf-8') as f:
        return json.load(f) if name.endswith('.json') else f.read()


def media(name):
    with open(os.path.join(HERE, 'media', name), 'rb') as f:
        return f.read()


XTREAM = load('xtream.json')
TMDB = load('tmdb.json')
BACKEND = load('backend.json')
PLAYLIST = load('playlist.m3u')
SEGMENT = media('segment.ts')
POSTER = media('poster.png')
BACKDROP = media('backdrop.png')
SEGMENT_SECONDS = 1
TOKENS = {}  # backend token -> (device_id, expiry)
TOKENS_LOCK = threading.Lock()


def by_id(items, key, value):
    return next((i for i in items if str(i[key]) == str(value)), None)


def user(username, password):
    u = by_id(XTREAM['users'], 'username', username)
    return u if u and u['password'] == password else None


def active_user(username, password):
    u = user(username, password)
    return u if u and u['status'] == 'Active' else None


def fmt_time(ts):
    return datetime.fromtimestamp(ts, timezone.utc).strftime('%Y-%m-%d %H:%M:%S')


def b64(text):
    return base64.b64encode(text.encode('utf-8')).decode('ascii')


def short_epg(stream_id, limit):
    """The channel's programme list repeats from midnight UTC; returns the current one onwards."""
    stream = by_id(XTREAM['live_streams'], 'stream_id', stream_id)
    programmes = XTREAM['epg'].get(str(stream_id), []) if stream else []
    listings = []
    if programmes:
        now = int(time.time())
        start = now - now % 86400
        i = 0
        while len(listings) < limit:
            p = programmes[i % len(programmes)]
            end = start + p['minutes'] * 60
            if end > now:
                listings.append({
                    'id': str(stream_id * 100000 + i), 'epg_id': str(stream_id),
                    'title': b64(p['title']), 'description': b64(p['description']), 'lang': 'en',
                    'start': fmt_time(start), 'end': fmt_time(end), 'channel': stream['epg_channel_id'],
                    'start_timestamp': str(start), 'stop_timestamp': str(end)})
            start, i = end, i + 1
    return {'epg_listings': listings}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if os.environ.get('STANDIN_LOG'):
            sys.stderr.write('%s %s\n' % (self.address_string(), fmt % args))

    # ---- plumbing -------------------------------------------------------------------------
    @property
    def base(self):
        return 'http://' + (self.headers.get('Host') or 'localhost:%d' % self.server.server_port)

    def send(self, status, body, ctype='application/json'):
        if not isinstance(body, (bytes, str)):
            body = json.dumps(body)
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def absolute(self, item, *keys):
        """Copies item with relative image paths turned into URLs on this server."""
        item = dict(item)
        for k in keys:
            if isinstance(item.get(k), str) and item[k].startswith('/'):
                item[k] = self.base + item[k]
        return item

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [p for p in url.path.split('/') if p]
        try:
            if url.path == '/player_api.php':
                return self.xtream(q)
            if parts and parts[0] in ('live', 'movie', 'series', 'timeshift'):
                return self.stream(parts)
            if url.path == '/streaming/timeshift.php':
                ok = active_user(q.get('username'), q.get('password')) and \
                    by_id(XTREAM['live_streams'], 'stream_id', q.get('stream', ''))
                return self.send(200, SEGMENT, 'video/mp2t') if ok else self.send(404, b'', 'text/plain')
            if url.path == '/playlist.m3u':
                return self.send(200, PLAYLIST.replace('{base}', self.base), 'audio/x-mpegurl')
            if parts[:2] == ['tmdb', '3']:
                return self.tmdb(parts[2:], q)
            if parts[:2] == ['kinocheck', 'movies']:
                return self.kinocheck(q)
            if url.path.endswith(('.png', '.jpg')):
                return self.send(200, BACKDROP if 'backdrop' in parts[-1] else POSTER, 'image/png')
            self.send(404, {'error': 'not found'})
        except (KeyError, ValueError) as e:
            self.send(400, {'error': 'bad request: %s' % e})

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        try:
            body = json.loads(self.rfile.read(length) or b'{}')
        except ValueError:
            return self.send(400, {'success': False, 'message': 'body is not JSON'})
        path = urlparse(self.path).path
        if path == '/wp/block-status':
            return self.block_status(body)
        if path == '/wp/secure-request':
            return self.secure_request(body)
        if path == '/wp/get-stream':
            return self.get_stream(body)
        self.send(404, {'success': False, 'message': 'not found'})

    # ---- Xtream Codes -----------------------------------------------------------------------
    def xtream(self, q):
        u = user(q.get('username'), q.get('password'))
        if not u:
            return self.send(200, {'user_info': {'auth': 0}})
        action = q.get('action')
        if not action:
            now = int(time.time())
            info = {k: u[k] for k in ('username', 'password', 'status', 'exp_date', 'is_trial', 'created_at',
                                      'max_connections')}
            info.update(auth=1, active_cons='0', message='', allowed_output_formats=['m3u8', 'ts'])
            port = str(self.server.server_port)
            return self.send(200, {'user_info': info, 'server_info': {
                'url': XTREAM['server']['url'], 'port': port, 'https_port': '', 'server_protocol': 'http',
                'rtmp_port': '', 'timezone': XTREAM['server']['timezone'], 'timestamp_now': now,
                'time_now': fmt_time(now)}})
        if u['status'] != 'Active':
            return self.send(200, {'user_info': {'auth': 1, 'status': u['status']}, 'error': 'account ' + u['status']})
        cat = q.get('category_id')

        def listing(key, *icons):
            items = [self.absolute(i, *icons) for i in XTREAM[key]]
            return [i for i in items if cat is None or i['category_id'] == cat]

        if action in ('get_live_categories', 'get_vod_categories', 'get_series_categories'):
            return self.send(200, XTREAM[action[4:]])
        if action == 'get_live_streams':
            return self.send(200, [dict(i, stream_type='live', custom_sid='', direct_source='')
                                   for i in listing('live_streams', 'stream_icon')])
        if action == 'get_vod_streams':
            return self.send(200, [dict(i, stream_type='movie', custom_sid='', direct_source='')
                                   for i in listing('vod_streams', 'stream_icon')])
        if action == 'get_series':
            return self.send(200, listing('series', 'cover'))
        if action == 'get_vod_info':
            stream = by_id(XTREAM['vod_streams'], 'stream_id', q['vod_id'])
            if not stream:
                return self.send(200, [])
            movie = TMDB_BY_ID.get(('movie', XTREAM['vod_info'][str(stream['stream_id'])]['tmdb_id']), {})
            info = dict(XTREAM['vod_info'][str(stream['stream_id'])], name=stream['name'], rating=stream['rating'],
                        movie_image=self.base + stream['stream_icon'])
            if movie.get('backdrop_path'):
                info['backdrop_path'] = [self.base + '/tmdb/t/p/w1280' + movie['backdrop_path']]
            return self.send(200, {'info': info, 'movie_data': {
                'stream_id': stream['stream_id'], 'name': stream['name'], 'added': stream['added'],
                'category_id': stream['category_id'], 'container_extension': stream['container_extension']}})
        if action == 'get_series_info':
            series = by_id(XTREAM['series'], 'series_id', q['series_id'])
            if not series:
                return self.send(200, [])
            data = XTREAM['series_info'][str(series['series_id'])]
            info = {k: series[k] for k in ('name', 'plot', 'cast', 'director', 'genre', 'rating', 'releaseDate',
                                           'release_date')}
            info['cover'] = self.base + series['cover']
            episodes = {s: [dict(e, info=self.absolute(e['info'], 'movie_image')) for e in eps]
                        for s, eps in data['episodes'].items()}
            seasons = [self.absolute(s, 'cover') for s in data['seasons']]
            return self.send(200, {'seasons': seasons, 'info': info, 'episodes': episodes})
        if action == 'get_short_epg':
            return self.send(200, short_epg(int(q['stream_id']), int(q.get('limit', 4))))
        self.send(200, {'error': 'unknown action ' + action})

    def stream(self, parts):
        """/live|movie|series/<user>/<pass>/<id>.<ext> and /timeshift/<user>/<pass>/<min>/<start>/<id>.ts"""
        if len(parts) < 4 or not active_user(parts[1], parts[2]):
            return self.send(403, b'', 'text/plain')
        kind, name = parts[0], parts[-1]
        stream_id, _, ext = name.partition('.')
        if kind in ('live', 'timeshift'):
            known = by_id(XTREAM['live_streams'], 'stream_id', stream_id)
        elif kind == 'movie':
            known = by_id(XTREAM['vod_streams'], 'stream_id', stream_id)
        else:
            known = any(str(e['id']) == stream_id for s in XTREAM['series_info'].values()
                        for eps in s['episodes'].values() for e in eps)
        if not known:
            return self.send(404, b'', 'text/plain')
        if ext == 'm3u8':
            return self.send(200, self.hls(stream_id, live=(kind == 'live')), 'application/vnd.apple.mpegurl')
        self.send(200, SEGMENT, 'video/mp2t')

    @staticmethod
    def hls(stream_id, live):
        """A live window of the three latest one-second segments, or a three-segment VOD list."""
        seq = int(time.time()) // SEGMENT_SECONDS if live else 0
        lines = ['#EXTM3U', '#EXT-X-VERSION:3', '#EXT-X-TARGETDURATION:%d' % SEGMENT_SECONDS,
                 '#EXT-X-MEDIA-SEQUENCE:%d' % seq, '#EXT-X-DISCONTINUITY-SEQUENCE:%d' % seq]
        for n in range(seq, seq + 3):
            # The one segment file restarts its timestamps, so each repeat is a discontinuity.
            lines += (['#EXT-X-DISCONTINUITY'] if n > seq else []) + \
                     ['#EXTINF:%d.0,' % SEGMENT_SECONDS, '%s.ts?seq=%d' % (stream_id, n)]
        if not live:
            lines.append('#EXT-X-ENDLIST')
        return '\n'.join(lines) + '\n'

    # ---- TMDB -------------------------------------------------------------------------------
    def tmdb(self, path, q):
        if q.get('api_key') not in TMDB['api_keys']:
            return self.send(401, {'success': False, 'status_code': 7,
                                   'status_message': 'Invalid API key: You must be granted a valid key.'})
        movies, shows = TMDB['movies'], TMDB['tv']
        lists = {
            ('trending', 'movie', 'week'): lambda: top(movies, 'popularity', 'movie'),
            ('trending', 'tv', 'week'): lambda: top(shows, 'popularity', 'tv'),
            ('trending', 'all', 'week'): lambda: sorted(top(movies, 'popularity', 'movie') + top(shows, 'popularity', 'tv'),
                                                        key=lambda r: -r['popularity']),
            ('movie', 'popular'): lambda: top(movies, 'popularity'),
            ('movie', 'top_rated'): lambda: top(movies, 'vote_average'),
            ('movie', 'now_playing'): lambda: top([m for m in movies if m['now_playing']], 'popularity'),
            ('tv', 'popular'): lambda: top(shows, 'popularity'),
            ('tv', 'top_rated'): lambda: top(shows, 'vote_average'),
            ('tv', 'on_the_air'): lambda: top([s for s in shows if s['on_the_air']], 'popularity'),
            ('discover', 'movie'): lambda: discover(movies, q, 'release_date'),
            ('discover', 'tv'): lambda: discover(shows, q, 'first_air_date'),
            ('search', 'movie'): lambda: top(search(movies, 'title', q), 'popularity'),
            ('search', 'tv'): lambda: top(search(shows, 'name', q), 'popularity'),
        }
        key = tuple(path)
        if key in lists:
            results = lists[key]()
            return self.send(200, {'page': 1, 'results': results, 'total_pages': 1, 'total_results': len(results)})
        if len(path) in (2, 3) and path[0] in ('movie', 'tv') and path[1].isdigit():
            item = TMDB_BY_ID.get((path[0], int(path[1])))
            if item and len(path) == 3 and path[2] == 'videos':
                return self.send(200, {'id': item['id'], 'results': item['videos']})
            if item and len(path) == 2:
                details = entry(item)
                details.update(runtime=item.get('runtime'), genres=[{'id': g} for g in item['genre_ids']])
                del details['genre_ids']
                if 'videos' in q.get('append_to_response', '').split(','):
                    details['videos'] = {'results': item['videos']}
                return self.send(200, details)
        self.send(404, {'success': False, 'status_code': 34,
                        'status_message': 'The resource you requested could not be found.'})

    def kinocheck(self, q):
        trailer = TMDB['kinocheck'].get(q.get('tmdb_id', ''))
        if not trailer or trailer['language'] != q.get('language', 'en'):
            return self.send(404, {'message': 'No trailer found'})
        movie = TMDB_BY_ID[('movie', int(q['tmdb_id']))]
        self.send(200, {'tmdb_id': movie['id'], 'title': movie['title'], 'trailer': trailer})

    # ---- WordPress backend ------------------------------------------------------------------
    def block_status(self, body):
        device = str(body.get('device_id') or self.headers.get('X-Device-Id') or '')
        block = BACKEND['blocked_devices'].get(device)
        self.send(200, {'blocked': bool(block), 'reason': block['reason'] if block else '',
                        'message': block['message'] if block else '',
                        'admin_contact': self.base + BACKEND['admin_contact'], 'ip': self.client_address[0]})

    def secure_request(self, body):
        device, stamp, nonce = (str(body.get(k, '')) for k in ('device_id', 'timestamp', 'nonce'))
        expected = hmac.new(BACKEND['hmac_secret'].encode(), ('%s|%s|%s' % (device, stamp, nonce)).encode(),
                            hashlib.sha256).hexdigest()
        if not device or not hmac.compare_digest(expected, str(body.get('signature', ''))):
            return self.send(200, {'success': False, 'reason': 'invalid signature', 'trust_level': 'LOW'})
        token = secrets.token_hex(16)
        with TOKENS_LOCK:
            TOKENS[token] = (device, time.time() + BACKEND['token_lifetime_s'])
        self.send(200, {'success': True, 'token': token, 'expires_in': BACKEND['token_lifetime_s'],
                        'device_id': device, 'trust_level': 'MEDIUM', 'trust_score': 50,
                        'server_time': fmt_time(int(time.time()))})

    def get_stream(self, body):
        with TOKENS_LOCK:
            device, expiry = TOKENS.pop(str(body.get('token', '')), (None, 0))
        if device is None or device != body.get('device_id') or expiry < time.time():
            return self.send(200, {'success': False, 'message': 'invalid or expired token'})
        self.send(200, {'success': True, 'device_id': device, 'status': 'active', 'license_type': 'free',
                        'trust_level': 'MEDIUM', 'trust_score': 50, 'server_time': fmt_time(int(time.time())),
                        'features': {}, 'playlist_assignments': BACKEND['assignments'].get(device, [])})


TMDB_BY_ID = {(kind, i['id']): i for kind, key in (('movie', 'movies'), ('tv', 'tv')) for i in TMDB[key]}


def entry(item, media_type=None):
    out = {k: v for k, v in item.items() if k not in ('videos', 'company_ids', 'now_playing', 'on_the_air', 'runtime')}
    if media_type:
        out['media_type'] = media_type
    return out


def top(items, field, media_type=None):
    return [entry(i, media_type) for i in sorted(items, key=lambda i: -i[field])]


def search(items, field, q):
    words = q.get('query', '').lower()
    return [i for i in items if words and words in i[field].lower()]


def discover(items, q, date_field):
    def keep(i):
        genres = [int(g) for g in q['with_genres'].split(',')] if 'with_genres' in q else []
        return all(g in i['genre_ids'] for g in genres) \
            and ('with_companies' not in q or int(q['with_companies']) in i.get('company_ids', [])) \
            and i['vote_count'] >= int(q.get('vote_count.gte', 0)) \
            and i[date_field] >= q.get('primary_release_date.gte', '')
    field = 'vote_average' if q.get('sort_by', '').startswith('vote_average') else 'popularity'
    return top([i for i in items if keep(i)], field)


def main():
    parser = argparse.ArgumentParser(description='DorroRio stand-in server')
    parser.add_argument('--port', type=int, default=8089)
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    print('Stand-in server on http://localhost:%d/' % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
