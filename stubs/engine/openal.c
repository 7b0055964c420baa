/*
 * Stand-in for OpenAL (libopenal.so). NativeEngine loads it before the engine; the engine
 * stand-in plays no sound, so one trivial symbol is all the library holds.
 */
int openal_stand_in(void)
{
	return 0;
}
