/**
 * Stores ints in a fixed circular array and pops them newest first; when full, a push overwrites
 * the oldest value while count stays at capacity.
 */
final class IntRingBuffer
{
  private int[] buffer;
  private int head;
  int count;

  IntRingBuffer(final int capacity)
  {
    buffer = new int[capacity];
  }

  final int pop()
  {
    int value;
    // An empty buffer pops Integer.MIN_VALUE.
    if(count <= 0)
      value = Integer.MIN_VALUE;
    else
    {
      value = buffer[head];
      if(--head < 0)
        head += buffer.length;

      --count;
    }
    return value;
  }

  final void push(final int value)
  {
    if(++head >= buffer.length)
      head -= buffer.length;

    buffer[head] = value;
    if(++count > buffer.length)
      count = buffer.length;
  }

  final int peek()
  {
    // Reads the head slot without checking count.
    return buffer[head];
  }

  final int size()
  {
    return count;
  }
}
