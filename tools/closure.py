#!/usr/bin/env python3
"""Development aid for growing the build (not run by it).

  python3 tools/closure.py start LOG   -> tools/sources/start.txt: the start's files (Main, the splash,
                                         notice and tips screens, MainActivity and all they use) not
                                         yet in another list
  python3 tools/closure.py grow LOG    -> prints the files without errors whose whole closure is
                                         error-free and not listed yet (candidates for landed.txt)

LOG is the output of `mvn -B -o -q -Pall -Dout=/tmp/all process-sources`. What a file uses is
guessed from its imports, same-package names and qualified names; the compiler has the last word.
"""
import os, re, sys
from collections import Counter

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
LISTS = os.path.join(ROOT, 'tools', 'sources')
START = ['com/galbefen/Main.kt', 'com/galbefen/activity/SplashScreenActivity.kt',
         'com/galbefen/activity/StartActivity.kt', 'com/galbefen/activity/TipsActivity.kt',
         'com/galbefen/activity/TipsPagerActivity.java', 'com/galbefen/MainActivity.kt']


def out_of_build(p):
    return ('ComposableSingletons$' in p or re.search(r'\.\d+\.(kt|java)$', p)
            or p.startswith(('com/bramerel/dropin/core/ui/components/', 'com/bramerel/dropin/core/ui/utils/')))


def read_tree():
    files = {}
    for d, _, fs in os.walk(SRC):
        for f in fs:
            if f.endswith(('.kt', '.java')):
                p = os.path.relpath(os.path.join(d, f), SRC)
                if not out_of_build(p):
                    files[p] = open(os.path.join(SRC, p), errors='ignore').read()
    decl, bypkg, pkg_of = {}, {}, {}
    for p, t in files.items():
        m = re.search(r'^\s*package\s+([\w.]+)', t, re.M)
        pkg_of[p] = pk = m.group(1) if m else ''
        names = set(re.findall(r'^\s*(?:(?:public|private|internal|protected|abstract|open|final|sealed|data|enum|'
                               r'annotation|inner|static|fun|value)\s+)*(?:class|interface|object|typealias)\s+(\w+)', t, re.M))
        names.add(os.path.basename(p).split('.')[0])
        if p.endswith('.kt'):
            names |= set(re.findall(r'^(?:(?:public|internal|suspend|inline|tailrec|operator|infix|const)\s+)*'
                                   r'(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>, ?*]+\.)?(\w+)', t, re.M))
        for n in names:
            decl.setdefault(pk + '.' + n, set()).add(p)
            bypkg.setdefault(pk, {}).setdefault(n, set()).add(p)
    deps = {}
    for p, t in files.items():
        out = set()
        for imp in re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)', t, re.M):
            parts = imp.split('.')
            for i in range(len(parts), 0, -1):
                if '.'.join(parts[:i]) in decl:
                    out |= decl['.'.join(parts[:i])]
                    break
        toks = set(re.findall(r'\b\w+\b', t))
        for n, fs in bypkg.get(pkg_of[p], {}).items():
            if n in toks:
                out |= fs
        for fq in set(re.findall(r'\b((?:[a-z]\w*\.)+\w+)', t)):
            out |= decl.get(fq, set())
        out.discard(p)
        deps[p] = out
    return files, deps


def errors(log):
    count = Counter()
    for line in open(log):
        m = re.match(r'\[ERROR\] file://\S*?/src/main/java/(\S+?):\d+:\d+', line)
        if m:
            count[m.group(1)] += 1
    return count


def listed(skip=None):
    names = set()
    for f in os.listdir(LISTS):
        if f != skip:
            names |= set(l.strip() for l in open(os.path.join(LISTS, f)))
    return names


def main(mode, log):
    files, deps = read_tree()
    if mode == 'start':
        seen, stack = set(START), list(START)
        while stack:
            for d in deps[stack.pop()]:
                if d not in seen:
                    seen.add(d)
                    stack.append(d)
        have = listed(skip='start.txt')
        with open(os.path.join(LISTS, 'start.txt'), 'w') as f:
            f.writelines(p + '\n' for p in sorted(seen - have))
        err = errors(log)
        print(len(seen), 'files reached from the start;', sum(1 for p in seen if err[p]), 'with errors')
    else:
        err, have = errors(log), listed()
        bad = set(p for p in files if err[p] or (p.endswith('.java') and p not in have))
        changed = True
        while changed:
            changed = False
            for p in files:
                if p not in bad and deps[p] & bad:
                    bad.add(p)
                    changed = True
        print('\n'.join(sorted(p for p in files if p not in bad and p not in have)))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
