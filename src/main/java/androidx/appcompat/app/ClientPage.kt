package androidx.appcompat.app

/**
 * The page handed to SwitchRunnable kind 7 (its target; the job throws before reading it). Nothing of it is read,
 * so it carries no members.
 */
class ClientPage
